// Stand-in for the JPush push SDK (cn.jpush.android.api), whose push service can't be had:
// told the outcome of setAlias (0 = kept).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
