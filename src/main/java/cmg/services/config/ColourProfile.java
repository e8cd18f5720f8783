/*
 * Configuration profile with a single colour setting, a ColorProperty created with this profile as
 * its owner and starting as a pale yellow (RGB 255, 255, 204).
 */
package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ColorProperty;

import java.awt.Color;

public class ColourProfile extends Profile {
    public ColourProfile(BaseSystem esys) {
        super(esys);
    }

    private static final long serialVersionUID = -6441696821336210529L;

    public ColorProperty colour = new ColorProperty(this, new Color(0xFF, 0xFF,
	    0xCC));

}
