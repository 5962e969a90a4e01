/*
 * Marks a field with the JSON key it is filled from; runtime retention lets reflection read it.
 */
package com.obrara.ovjet.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectJson {
	String value();
}
