/*
 * Configures a scheduled file distributor that writes records into a local intercom directory.
 * doInitialize loads the profile and then calls checkIntercomConfiguration, which sets the
 * delimiter, the working and temporary directories, the sequence number and the file name pattern.
 * After that, doInitialize sets the timing, the record limit, the event list and the pricing
 * counter type. The sequence number is stored in an INI file under the system name, so a stored
 * value is picked up on the next initialization. The specific hooks for initialization, cleanup
 * and stop-and-drain are empty, leaving the work to the inherited distribution logic.
 */
package cmg.stdapp.intercom.back;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.stdapp.distributor.worker.helper.FileUtils;
import cmg.util.SubComponentLogger;
import cmg.util.distribution.ScheduledFileDistributor;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.intercom.back.profiles.IntercomBackProfile;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.priceparameter.SupportSystemType;
import com.ericsson.cm.common.util.FilePathResolver;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.PermissionException;

import java.io.File;
import java.util.logging.Level;

public class IntercomBack extends ScheduledFileDistributor implements MapInput {

  private static final String LOCAL_DEST_DIR = Services.getVarPath() + "/intercom";

  private static final String LOCAL_DEST_TEMP_DIR = Services.getVarPath() + File.separator
      + "intercom" + "/temp";

  private IntercomBackProfile intercomConfig;

  protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;

  @Override
  protected void doInitialize() throws ActivitySetupException {
    // The profile must be loaded first, since checkIntercomConfiguration reads it.
    this.intercomConfig =
        getSystem().getProfile(IntercomBackProfile.class);
    checkIntercomConfiguration();

    // Define intervall time for distribution of files
    distributionInterval = 1000 * this.intercomConfig.schedulingVal.getIntValue();
    distributionSchedule = this.intercomConfig.distTimes.getValueAsString();

    // Define max number of records per file
    maxRecordsPerFile = this.intercomConfig.maxIpdrPerBlock.getIntValue();

    // Define list of events/parameters
    eventList = this.intercomConfig.parameterList.getMatrixValue();

    // Replaces the BSS default, and the counter type lookup below uses the result, so this
    // assignment must come first.
    supportSystemType =
        SupportSystemType.checkSupportSystemType(SupportSystemType.SUPPORTSYSTEM_TYPE_INTRAMM
            .toString());
    isBackEndPresent = true;

    // Computed once here, so a later setSupportSystemType call changes the returned type but does
    // not recompute this value.
    priceParameterCounterType =
        PricingParameterHelper
            .getPricePrameterCounterType(supportSystemType, "kdr");

  }

  private void checkIntercomConfiguration() throws ActivitySetupException {


    this.delimiter = intercomConfig.delimiter.getAsciiAsString();

    // Check storage folder
    FileUtils.checkDirectory(LOCAL_DEST_DIR, true, true, subComponentLogger);
    this.workingDir = LOCAL_DEST_DIR;

    // Slashes and spaces in the activity name become underscores, so an activity named "Intercom
    // Back/1" uses Intercom_Back_1.dat after the location prefix.
    final String indexHolderFileName = indexHolderFileNameLocation
        + super.getName().replaceAll("/", "_").replaceAll(" ", "_") + ".dat";

    if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(
        Level.FINER)) {
      subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer(
          "File Name :" + indexHolderFileName
              + " used for persisting the index value for the distributor activity :"
              + super.getName());
    }

    iniFile = new IniFile(indexHolderFileName, true);

    // retrieve the seqno from ini file. If exists, continue to generate filename from it else
    // start from 1.
    String seqNoInFile = iniFile.getValue(getSystem().getName(), "index");

    // With no stored index, "1" is written back to the file and used, so a fresh file starts
    // numbering at 1.
    if (seqNoInFile == null) {
      iniFile.setValue(getSystem().getName(), "index", "1");
      seqNoInFile = "1";
      if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(
          Level.FINER)) {
        subComponentLogger
            .getLogger(SubComponent.InitializationAndCleanup)
            .finer(
                "SeqNo for Index is expected to be persisted, but was not found in the inifile therefore initializing it.");
      }
    } else {
      if (subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).isLoggable(
          Level.FINER)) {
        subComponentLogger.getLogger(SubComponent.InitializationAndCleanup).finer(
            "Found the persisted value in the iniFile for the Sequence numbers as :" + seqNoInFile);
      }
    }

    // A stored value that is not a decimal integer makes parseInt throw NumberFormatException,
    // which is not caught here.
    seqno = Integer.parseInt(seqNoInFile);

    // Create an directory to store temporary files
    String workingDirRoot = FilePathResolver.getPath(LOCAL_DEST_TEMP_DIR);

    FileUtils.checkDirectory(workingDirRoot, true, true, subComponentLogger);
    // Both slash kinds are mapped to the platform separator, so on a Unix-like system a root of
    // /x/temp and a name "a\b" give /x/temp/a/b/tmp.
    temporaryDir =
        (workingDirRoot + File.separator + getName()).replace('\\', File.separatorChar).replace('/',
            File.separatorChar)
            + File.separator + "tmp";
    // Create the directory
    try {
      FileUtils.createDirectory(temporaryDir, subComponentLogger);
    } catch (PermissionException e) {
      // Wrapped so that a permission problem surfaces as a setup failure of the activity.
      throw new ActivitySetupException(e.getMessage(), e);
    }

    // With a file prefix of IC this yields "Fixed=IC;Index=99999;TimeInSec=.;".
    fileNameStructure =
        "Fixed=" + intercomConfig.filePrefix.getValueAsString()
            + ";Index="
            + "99999"
            + ";TimeInSec=."
            + ";";
  }

  @Override
  protected void doSpecificInitialization() throws ActivitySetupException {}

  @Override
  protected boolean isStandardDistributionRequired() throws ActivitySetupException {
    // Always true, so the inherited standard distribution is used.
    return true;
  }

  @Override
  protected void doSpecificCleanUp() {}

  @Override
  public SupportSystemType getSupportSystemType() {
    return supportSystemType;
  }

  @Override
  public void setSupportSystemType(SupportSystemType supportSystemType) {
    this.supportSystemType = supportSystemType;
  }

  @Override
  protected SubComponentLogger getSubComponentLogger() {
    // A new logger object is built on each call, covering initialization, message processing and
    // workflow.
    return new SubComponentLogger(getSystem().getConfig().getConfigRevId().getSystemQualifiedName(),
        getSystem().getName(), SubComponent.InitializationAndCleanup,
        SubComponent.MessageProcessing, SubComponent.Workflow);
  }

  @Override
  protected void doSpecificStopAndDrain() {}

}
