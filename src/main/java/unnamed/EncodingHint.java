package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Hint that the annotated parameter holds text in the given encoding.
 */
@Documented
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.PARAMETER )
public @interface EncodingHint
{
	/**
	 * Defaults to "binary" when omitted; runtime retention lets reflection read it.
	 */
	String encoding() default "binary";
}
