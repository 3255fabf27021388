// Working replacement of the repackaged Gson's ExclusionStrategy: the com.google.gson one.
package com.google.myjson;

public interface ExclusionStrategy extends com.google.gson.ExclusionStrategy {
}
