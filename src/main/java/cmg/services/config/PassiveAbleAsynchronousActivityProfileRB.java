/*
 * This bundle holds no entries, so any key is found only through a parent bundle, if one is set.
 */
package cmg.services.config;

import java.util.ListResourceBundle;

public class PassiveAbleAsynchronousActivityProfileRB extends
	ListResourceBundle {

    public Object[][] getContents() {
	return contents;
    }

    static final Object[][] contents = { };
}
