/*
 * Keeps one shared LiveDataOperation per operation class and parameter set, so listeners that ask
 * for the same data attach to the same operation. initLiveData finds or creates the operation,
 * registerForLiveData adds a listener to it, and unregisterForLiveData removes a listener from
 * every operation. Operations are only ever added to mOperations; removing listeners leaves them
 * in place, and Statistics counts them by state.
 */
package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.live.LiveDataListener;
import com.alvetro.niuwa.module.story.data.live.LiveDataOperation;
import com.alvetro.niuwa.module.story.data.live.LiveDataParameters;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LiveDataManager {

    private MyApplication mApplication;
    private final Set<LiveDataOperation> mOperations = new HashSet<LiveDataOperation>();

    public LiveDataManager(MyApplication application) {
        mApplication = application;
    }

    public LiveDataOperation initLiveData(Class<? extends LiveDataOperation> backendOperationClass,
                                          @Nullable LiveDataParameters params) {
        // Null parameters are replaced so every stored operation has non-null params for the
        // equals check below.
        if (params == null) {
            params = LiveDataParameters.NO_PARAMETERS;
        }

        for (LiveDataOperation op : mOperations) {
            // A match needs the exact class, so a subclass does not match, plus equal parameters;
            // the search is linear in the number of operations.
            if (op.getClass() == backendOperationClass && op.getParams().equals(params)) {
                return op;
            }
        }

        try {
            // Reflection needs an accessible no-argument constructor; otherwise the checked
            // exception is wrapped in a RuntimeException.
            final LiveDataOperation op = backendOperationClass.newInstance();
            // setUp runs before the add, so any operation the loop above can return has already
            // been set up.
            op.setUp(mApplication, params);
            mOperations.add(op);
            return op;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void registerForLiveData(Class<? extends LiveDataOperation> backendOperationClass,
                                    @Nullable LiveDataParameters params,
                                    @NotNull LiveDataListener<?, ?> listener) {
        final LiveDataOperation op = initLiveData(backendOperationClass, params);
        op.addListener(listener);
    }

    public void unregisterForLiveData(@NotNull LiveDataListener<?, ?> listener) {
        for (LiveDataOperation op : mOperations) {
            op.removeListener(listener);
        }
    }

    public Statistics getStatistics() {
        return new Statistics();
    }

    public class Statistics {
        public int operations = 0;

        public int operations_not_started = 0;
        public int operations_loading = 0;
        public int operations_success = 0;
        public int operations_failed = 0;
        public int operations_expired = 0;

        /**
         * Counts are taken once here, and later state changes do not update this object; for
         * example two SUCCESS operations and one LOADING give operations 3, operations_success 2
         * and operations_loading 1.
         */
        private Statistics() {
            for (LiveDataOperation op : mOperations) {
                operations++;
                switch (op.getState()) {
                    case NOT_STARTED:
                        operations_not_started++;
                        break;
                    case LOADING:
                        operations_loading++;
                        break;
                    case SUCCESS:
                        operations_success++;
                        break;
                    case FAILED:
                        operations_failed++;
                        break;
                    case EXPIRED:
                        operations_expired++;
                        break;
                }
            }
        }
    }
}
