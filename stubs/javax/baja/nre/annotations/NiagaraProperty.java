/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * A plain source annotation; nothing processes it here.
 */
package javax.baja.nre.annotations;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Repeatable(NiagaraProperties.class)
public @interface NiagaraProperty {
	String name();
	String type();
	String defaultValue();
	int flags() default 0;
	Facet[] facets() default {};
}
