package com.alvetro.niuwa.common.base;

/**
 * The view side of a screen's presenter: the activity or fragment that shows what the presenter
 * loads.
 */
public interface BaseView {
}
