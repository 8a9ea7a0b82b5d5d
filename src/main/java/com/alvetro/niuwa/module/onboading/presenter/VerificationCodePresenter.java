/*
 * Fills the verification code field automatically from incoming SMS, and checks codes with the
 * server. lisetenOnSMS registers two sources, an SMS_RECEIVED broadcast receiver and a content
 * observer on the SMS provider. Both push any code that StringUtils.extractVerifyCode finds into
 * the IVerifyCodeView, and unRegisterReceiver must be called later to remove both.
 * requestVerifyCodeValidate submits a phone and code pair, while the two voice methods ask the
 * server to deliver the code by voice. Every SMS path reaches the system through
 * getUi().getActivityRef(), so a view must be attached while listening.
 */
package com.alvetro.niuwa.module.onboading.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.db.MediaDao;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.http.entity.VerifyCodeEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.onboading.view.IVerifyCodeView;
import com.alvetro.niuwa.services.SystemMsgService;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class VerificationCodePresenter extends BasePresenter<IVerifyCodeView> {
    private static final String SMS_URI = "content://sms/";
    private static final String SMS_INBOX_URI = "content://sms/inbox";
    private static final String[] PROJECTION = new String[]{"_id", "address", "body", "date"};
    /**
     * Filled with INCOMING and the observer's startTime, so only received messages newer than the
     * observer's creation match.
     */
    private static final String SELECTION = "type = ? AND date > ?";
    private static String INCOMING = "1";

    /**
     * Sorting by date descending with a limit of one leaves at most the newest matching message in
     * the cursor.
     */
    private static final String SORT_ORDER = "date desc limit 1";

    private IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    private BroadcastReceiver mSmsVerifyCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            // The broadcast carries the message as an array of raw PDUs. A long message arrives as
            // several PDUs, and each one is parsed and scanned separately.
            Object[] data = (Object[]) intent.getExtras().get("pdus");
            if (data != null) {
                try {
                    for (Object obj : data) {
                        byte[] pdu = (byte[]) obj;
                        SmsMessage sms = SmsMessage.createFromPdu(pdu);
                        String message = sms.getMessageBody();
                        String code = StringUtils.extractVerifyCode(message);
                        getUi().updateCodeEditText(code);
                    }
                } catch (Throwable t) {
                    // Any failure, including a malformed PDU, is logged through CrashReporter, and
                    // the remaining parts are skipped.
                    CrashReporter.logException(t);
                }
            }
        }
    };

    /**
     * Built with a null Handler, so onChange can run on a binder thread. That is why the view
     * update below is posted with runOnUiThread.
     */
    private ContentObserver mSmsContentObserver = new ContentObserver(null) {
        // Date of the last message handled; it stays 0 until the first match.
        private long lastDate = 0;
        // Fixed when the presenter is constructed. Messages dated at or before this time are never
        // read.
        long startTime = System.currentTimeMillis();

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Cursor cursor = null;
            String messageBody = null;
            try {
                cursor = getUi().getActivityRef().getContentResolver().query(Uri.parse(SMS_INBOX_URI), PROJECTION, SELECTION, new String[]{INCOMING, Long.toString(startTime)}, SORT_ORDER);
                if (cursor != null && !cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        long date = cursor.getLong(cursor.getColumnIndex("date"));
                        // the same message may trigger several change notifications
                        if (isSameAsLastDate(date)) {
                            return;
                        }
                        // The date is recorded before parsing, so a message with no code is still
                        // marked as handled and is not read again.
                        lastDate = date;
                        // Index 2 is the body column in PROJECTION.
                        messageBody = cursor.getString(2);
                        String code = StringUtils.extractVerifyCode(messageBody);
                        // Empty results are dropped here, so a message without a code leaves the
                        // field untouched.
                        if (!TextUtils.isEmpty(code)) {
                            final String finalCode = code;
                            getUi().getActivityRef().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getUi().updateCodeEditText(finalCode);
                                }
                            });

                        }
                    }
                }
            } catch (Throwable e) {
                CrashReporter.logException(e);
            } finally {
                // The cursor is closed in finally, even after the early return or an exception,
                // when MediaDao reports it valid.
                if (MediaDao.isCursorValid(cursor)) {
                    cursor.close();
                }
            }
        }

        private boolean isSameAsLastDate(long date) {
            return lastDate == date;
        }
    };

    public void lisetenOnSMS() {
        // Maximum priority lets this receiver run ahead of lower-priority receivers of the ordered
        // SMS broadcast.
        smsFilter.setPriority(Integer.MAX_VALUE);
        getUi().getActivityRef().registerReceiver(mSmsVerifyCodeReceiver, smsFilter);
        getUi().getActivityRef().getContentResolver().registerContentObserver(Uri.parse(SMS_URI), true, mSmsContentObserver);
    }

    /**
     * Pairs with lisetenOnSMS. Exceptions, such as unregistering a receiver that was never
     * registered, are logged; in that case the observer removal that follows is skipped.
     */
    public void unRegisterReceiver() {
        try {
            getUi().getActivityRef().unregisterReceiver(mSmsVerifyCodeReceiver);
            getUi().getActivityRef().getContentResolver().unregisterContentObserver(mSmsContentObserver);
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    public void requestVerifyCodeValidate(String phoneNumber, String verifyCode) {
        if (getUi() != null) {
            // The phone and code are sent in a VerifyCodeEntity whose third field is null.
            getUi().getSubscriptions().add(ApiClient.getInstance().apiService().sendSmsCode(new VerifyCodeEntity(phoneNumber, verifyCode, null))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserInfoTemplate>() {
                        @Override
                        public void onNext(UserInfoTemplate userInfoTemplate) {
                            handleVerifyCodeCorrect(userInfoTemplate);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A rejected code shows the server message when one can be parsed,
                            // then calls onVerificationCodeError.
                            ServerErrorEntity rsp = ApiClient.getInstance().parseServerError(e);
                            if (rsp != null) {
                                SystemMsgService.show(rsp.msg);
                            }
                            if (getUi() != null) {
                                getUi().onVerificationCodeError();
                            }
                        }

                        public void handleVerifyCodeCorrect(UserInfoTemplate userInfoTemplate) {
                            // Event 4146 is posted before onVerificationCodeCorrect, and even when
                            // the view has gone.
                            RxBus.getInstance().post(new SourceEvent(4146));
                            if (getUi() != null)
                                getUi().onVerificationCodeCorrect();
                        }
                    }));
        }
    }

    public void requestVoiceSms(String phoneStr) {
        if (getUi() != null) {
            // Unlike the other requests, this subscription goes into the presenter's own
            // getSubscription() list rather than the view's.
            getSubscription().add(ApiClient.getInstance().apiService().requestVoiceSms(phoneStr)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onNext(Void aVoid) {
                            handleVoiceSmsSent(aVoid);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        // Any onNext counts as success; the Void carries no data.
                        public void handleVoiceSmsSent(Void aVoid) {
                            if (getUi() != null) {
                                getUi().requestVoiceSmsSuccess();
                            }
                        }
                    })
            );
        }
    }

    /**
     * Same voice request as requestVoiceSms, but success is reported through
     * requestVoiceSmsWithNoAuthSuccess.
     */
    public void requestVoiceSmsWithNoAuth(String phoneStr) {
        if (getUi() != null) {
            getSubscription().add(ApiClient.getInstance().apiService().requestVoiceSms(phoneStr)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onNext(Void aVoid) {
                            handleVoiceSmsWithNoAuthSent(aVoid);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        public void handleVoiceSmsWithNoAuthSent(Void aVoid) {
                            if (getUi() != null) {
                                getUi().requestVoiceSmsWithNoAuthSuccess();
                            }
                        }
                    })
            );
        }
    }
}
