package com.alvetro.niuwa.module.babyintiation.helper;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PreloadHelper {

    private static final String TAG = PreloadHelper.class.getSimpleName();

    /**
     * Target height as a fraction of width; for a 1080-pixel screen, 1080 * 0.4375 = 472.5, which
     * calculateSize truncates to 472.
     */
    public static final float HEIGHT_WIDTH_RATIO = 280f/640f;
    
    /**
     * Holds the preload subscription added by startPreLoad so that shutDown can unsubscribe it; a
     * CompositeSubscription that has already been unsubscribed unsubscribes anything added to it
     * later.
     */
    protected final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Seventy ids, valid indices 0 to 69, used whenever the user is not in the one-to-two age
     * group.
     */
    private static int[] sBgImgsInt = {R.drawable.map_template_01, R.drawable.map_template_02,
            R.drawable.map_template_03, R.drawable.map_template_04, R.drawable.map_template_05,
            R.drawable.map_template_06, R.drawable.map_template_07, R.drawable.map_template_08,
            R.drawable.map_template_09, R.drawable.map_template_10, R.drawable.map_template_11,
            R.drawable.map_template_12, R.drawable.map_template_13, R.drawable.map_template_14,
            R.drawable.map_template_15, R.drawable.map_template_16, R.drawable.map_template_17,
            R.drawable.map_template_18, R.drawable.map_template_19, R.drawable.map_template_20,
            R.drawable.map_template_21, R.drawable.map_template_22, R.drawable.map_template_23,
            R.drawable.map_template_24, R.drawable.map_template_25, R.drawable.map_template_26,
            R.drawable.map_template_27, R.drawable.map_template_28, R.drawable.map_template_29,
            R.drawable.map_template_30, R.drawable.map_template_31, R.drawable.map_template_32,
            R.drawable.map_template_33, R.drawable.map_template_34, R.drawable.map_template_35,
            R.drawable.map_template_36, R.drawable.map_template_37, R.drawable.map_template_38,
            R.drawable.map_template_39, R.drawable.map_template_40, R.drawable.map_template_41,
            R.drawable.map_template_42, R.drawable.map_template_43, R.drawable.map_template_44,
            R.drawable.map_template_45, R.drawable.map_template_46, R.drawable.map_template_47,
            R.drawable.map_template_48, R.drawable.map_template_49, R.drawable.map_template_50,
            R.drawable.map_template_51, R.drawable.map_template_52, R.drawable.map_template_53,
            R.drawable.map_template_54, R.drawable.map_template_55, R.drawable.map_template_56,
            R.drawable.map_template_57, R.drawable.map_template_58, R.drawable.map_template_59,
            R.drawable.map_template_60, R.drawable.map_template_61, R.drawable.map_template_62,
            R.drawable.map_template_63, R.drawable.map_template_64, R.drawable.map_template_65,
            R.drawable.map_template_66, R.drawable.map_template_67, R.drawable.map_template_68,
            R.drawable.map_template_69, R.drawable.map_template_70};

    /**
     * Fifty-three ids, valid indices 0 to 52, used when isBabyAgeOneToTwo is true.
     */
    private static int[] anotherBgImgsInt = {R.drawable.map_a_01, R.drawable.map_a_02,
            R.drawable.map_a_03, R.drawable.map_a_04, R.drawable.map_a_05,
            R.drawable.map_a_06, R.drawable.map_a_07, R.drawable.map_a_08,
            R.drawable.map_a_09, R.drawable.map_a_10, R.drawable.map_a_11,
            R.drawable.map_a_12, R.drawable.map_a_13, R.drawable.map_a_14,
            R.drawable.map_a_15, R.drawable.map_a_16, R.drawable.map_a_17,
            R.drawable.map_a_18, R.drawable.map_a_19, R.drawable.map_a_20,
            R.drawable.map_a_21, R.drawable.map_a_22, R.drawable.map_a_23,
            R.drawable.map_a_24, R.drawable.map_a_25, R.drawable.map_a_26,
            R.drawable.map_a_27, R.drawable.map_a_28, R.drawable.map_a_29,
            R.drawable.map_a_30, R.drawable.map_a_31, R.drawable.map_a_32,
            R.drawable.map_a_33, R.drawable.map_a_34, R.drawable.map_a_35,
            R.drawable.map_a_36, R.drawable.map_a_37, R.drawable.map_a_38,
            R.drawable.map_a_39, R.drawable.map_a_40, R.drawable.map_a_41,
            R.drawable.map_a_42, R.drawable.map_a_43, R.drawable.map_a_44,
            R.drawable.map_a_45, R.drawable.map_a_46, R.drawable.map_a_47,
            R.drawable.map_a_48, R.drawable.map_a_49, R.drawable.map_a_50,
            R.drawable.map_a_51, R.drawable.map_a_52, R.drawable.map_a_53};

    /**
     * The JVM creates the instance only when getInstance first touches this holder class, and
     * class initialization runs only once even when several threads race to it.
     */
    static class InstanceHolder {
        static PreloadHelper instance = new PreloadHelper();
    }

    public static PreloadHelper getInstance() {
        return InstanceHolder.instance;
    }

    private PreloadHelper() {
        initialize();
    }

    private void initialize() {
        RxUtils.ensureSubscriber(mCompositeSubscription);
        calculateSize();
    }

    /**
     * The size depends on the screen width when the singleton is created; the null check and the
     * single constructor call mean imageSize is built once and is not refreshed after a rotation.
     */
    private void calculateSize() {
        width = SystemUtils.getScreenWidth();
        height = (int) (width * HEIGHT_WIDTH_RATIO);
        
        if (imageSize == null) {
            imageSize = new ImageSize(width, height);
        }
    }

    public void shutDown() {
        RxUtils.unsubscribeSafely(mCompositeSubscription);
    }

    /**
     * The age test runs again on every call, so the set used here can differ from the one last
     * preloaded. An index outside the chosen array, such as 60 in the one-to-two case, throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getResIdByIndex(int position) {
        if (UserInfoManager.getInstance().isBabyAgeOneToTwo()) {
            return anotherBgImgsInt[position];
        }
        return sBgImgsInt[position];
    }

    /**
     * Reassigned on every getObservable call to the boxed copy of whichever set was chosen.
     */
    private List<Integer> array;
    private ImageSize imageSize;
    int width;
    int height;
    
    /**
     * subscribeOn moves URI mapping and the loader calls off the calling thread; the subscription
     * is tracked so shutDown can stop it midway.
     */
    public void startPreLoad() {
        mCompositeSubscription.add(getObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(getObserver()));

    }

    private Observable<String> getObservable() {
        if (UserInfoManager.getInstance().isBabyAgeOneToTwo()) {
            // toObject boxes the int[] into Integer[]; without it Arrays.asList would yield a
            // one-element list holding the array itself.
            array = Arrays.asList(ArrayUtils.toObject(anotherBgImgsInt));
        } else {
            array = Arrays.asList(ArrayUtils.toObject(sBgImgsInt));
        }
        // Map resource ids to drawable:// URIs for the image loader
        return Observable.from(array).map(new Func1() {
            @Override
            public String call(Object o) {
                return toDrawableUri((Integer)o);
            }
            public String toDrawableUri(Integer drawableId) {
                if (drawableId == 0) {
                    return null;
                }
                return "drawable://" + drawableId;
            }
        });


    }

    private Subscriber<String> getObserver() {
        return new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            // Any error in mapping or loading ends the stream here with nothing logged or retried,
            // so the remaining images are skipped.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String url) {
                loadImage(url);
            }

            // Each image is requested at the precomputed screen-width size with the app-wide
            // display options; the null listener means no result is observed here.
            public void loadImage(final String uri) {
                ImageLoader.getInstance().loadImage(uri, imageSize,
                        ImageOptionsProvider.getInstance().getDisplayImageOptions(), null);
            }
        };
    }
}
