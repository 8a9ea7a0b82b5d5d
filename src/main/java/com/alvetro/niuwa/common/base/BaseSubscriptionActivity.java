package com.alvetro.niuwa.common.base;

/**
 * A screen whose requests live in {@link #getSubscriptions()} and end with it.
 */
public abstract class BaseSubscriptionActivity extends BaseActivity {
}
