package cmg.services.config.diff;

import cmg.services.config.replace.HighestSeverity;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;

import java.io.Serializable;
import java.util.List;

/**
 * The differences between a running configuration and the one that replaces it at run time,
 * sorted by what they take: the changes that take effect at once, the edits of running
 * activities, the activities that must be restarted and, in the highest severity, whether the
 * whole configuration must be restarted. It comes with the replace command and is handed to
 * ConfigurableNode.replaceConfigInfo.
 */
public class DiffDataCollection implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Configuration sourceConfig;
    private final Configuration replaceConfig;
    private final HighestSeverity highestSeverity;
    private final RuntimeIniValues noEffect;
    private final RuntimeIniValues activityEdit;
    private final List<String> activityRestart;

    /**
     * @param aSourceConfig the running configuration
     * @param aReplaceConfig the configuration that replaces it
     * @param aHighestSeverity the highest severity of the changes, by activity
     * @param aNoEffect the changes that take effect without a pause, or null
     * @param anActivityEdit the changes made to running activities while processing pauses, or null
     * @param anActivityRestart the names of the activities to restart, or null
     */
    public DiffDataCollection(Configuration aSourceConfig, Configuration aReplaceConfig,
            HighestSeverity aHighestSeverity, RuntimeIniValues aNoEffect, RuntimeIniValues anActivityEdit,
            List<String> anActivityRestart)
    {
        sourceConfig = aSourceConfig;
        replaceConfig = aReplaceConfig;
        highestSeverity = aHighestSeverity;
        noEffect = aNoEffect;
        activityEdit = anActivityEdit;
        activityRestart = anActivityRestart;
    }

    public Configuration getSourceConfigRevId()
    {
        return sourceConfig;
    }

    public Configuration getReplaceConfigRevId()
    {
        return replaceConfig;
    }

    public HighestSeverity getHighestSeverity()
    {
        return highestSeverity;
    }

    public boolean hasNoEffectDiff()
    {
        return noEffect != null;
    }

    public RuntimeIniValues getNoEffect()
    {
        return noEffect;
    }

    public boolean hasActivityEditDiff()
    {
        return activityEdit != null;
    }

    public RuntimeIniValues getActivityEdit()
    {
        return activityEdit;
    }

    public boolean hasActivityRestartDiff()
    {
        return activityRestart != null && !activityRestart.isEmpty();
    }

    public List<String> getActivityRestart()
    {
        return activityRestart;
    }

    @Override
    public String toString()
    {
        return "severity=" + highestSeverity + " noEffect=" + noEffect + " activityEdit=" + activityEdit
            + " activityRestart=" + activityRestart;
    }
}
