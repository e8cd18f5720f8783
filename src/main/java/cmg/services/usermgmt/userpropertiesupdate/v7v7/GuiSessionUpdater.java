/*
 * Fills in default GUI session settings in the SYSTEM_SETTINGS section of a user properties ini
 * file, writing only the keys that are missing and leaving existing values as they are.
 * UserPropertiesUpdater runs this step when a file's stored revision compares at or below the
 * revision given here.
 */
package cmg.services.usermgmt.userpropertiesupdate.v7v7;

import cmg.services.UserManager;
import cmg.services.config.TextEditorProperty;
import cmg.services.usermgmt.AuthSystemSettings;
import cmg.services.usermgmt.userupdate.AbstractUserMigration;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.util.IniFile;

import java.rmi.RemoteException;

/**
 * Migrate GUI session timeout configuration.
 */
public class GuiSessionUpdater extends AbstractUserMigration {
   public GuiSessionUpdater() {
      // UserPropertiesUpdater compares each file's revision against this revision and build number
      // to decide whether this step runs.
      super("CXC_172_8170_R4E13", 4500);
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * cmg.services.usermgmt.userupdate.AbstractUserMigration#migrateUser(cmg.services.UserManager,
    * com.ericsson.cm.common.util.IniFile)
    */
   @Override
   public boolean migrateUser(final UserManager userManager, final IniFile iniFile)
         throws ServiceNotAvailableException, RemoteException {
      // Each key is written only when getValue returns null, so values that are already set
      // survive a rerun of this step.
      if (iniFile.getValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_SESSION_TIMEOUT.getKey()) == null) {
         iniFile.setAndSaveValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_SESSION_TIMEOUT.getKey(), "false");
      }
      if (iniFile.getValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_SESSION_TIMEOUT_TIME.getKey()) == null) {
         // The default timeout of 10 is stored as text.
         iniFile.setAndSaveValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_SESSION_TIMEOUT_TIME.getKey(), "" + 10);
      }
      if (iniFile.getValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_SESSION_TIMEOUT_MODE.getKey()) == null) {
         iniFile.setAndSaveValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_SESSION_TIMEOUT_MODE.getKey(), "Lock");
      }
      if (iniFile.getValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_SHOW_LAST_LOGIN.getKey()) == null) {
         iniFile.setAndSaveValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_SHOW_LAST_LOGIN.getKey(), "false");
      }
      if (iniFile.getValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_LEGAL_NOTICE.getKey()) == null) {
         // The notice text is stored in the form produced by
         // TextEditorProperty.encodeValueAsString, not as raw text.
         iniFile.setAndSaveValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_LEGAL_NOTICE.getKey(), TextEditorProperty.encodeValueAsString("IF YOU ARE NOT AN AUTHORIZED USER, PLEASE EXIT IMMEDIATELY"));
      }
      if (iniFile.getValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_LEGAL_NOTICE_FLAG.getKey()) == null) {
         iniFile.setAndSaveValue("SYSTEM_SETTINGS", AuthSystemSettings.GUI_LEGAL_NOTICE_FLAG.getKey(), "false");
      }
      // Returns true even when no key was missing, so the caller logs the fields as updated either
      // way.
      return true;
   }
}
