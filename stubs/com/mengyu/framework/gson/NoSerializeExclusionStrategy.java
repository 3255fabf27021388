// Working replacement of the mengyu UI/HTTP framework's NoSerializeExclusionStrategy: Gson leaves out marked fields.
package com.mengyu.framework.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class NoSerializeExclusionStrategy implements ExclusionStrategy {
	/** Marks a field Gson must neither read nor write. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface NoSerialize {
	}

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return f.getAnnotation(NoSerialize.class) != null;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
