package com.alvetro.niuwa.module.NewRoadMap;

/**
 * Web purchase page of the one-on-one course with a foreign teacher for level 1 phonics (see
 * BuyUtil.goL1Ph1v1, which hands it the page address). Like every one-on-one purchase page it
 * opens the success page once the purchase-completed broadcast comes.
 */
public class OneVOneForeignClassActivity extends OneVOnePurchaseActivity {
}
