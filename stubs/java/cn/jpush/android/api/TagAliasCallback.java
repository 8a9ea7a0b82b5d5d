/*
 * Stand-in for the JPush SDK's TagAliasCallback: the result of an alias and tags request.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
