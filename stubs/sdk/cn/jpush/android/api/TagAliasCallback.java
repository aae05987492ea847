package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK's alias/tag callback (the SDK can't be had).
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
