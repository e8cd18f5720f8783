/*
 * Holds one protocol's name, key and deployment file path, plus an optional undeployment file path
 * set afterwards; hasUndeployInfo reports whether that second path was set.
 */
package cmg.stdapp.wsfe;

public class ProtocolInfo {
    
    
    
    // Protocol information.
    private String deploymentFile;
    private String undeploymentFile;
    private String name;
    private String key = "";
    
    public ProtocolInfo(String name_in, String deployFile, String key_in)    
    {
       deploymentFile = deployFile;
       name = name_in;
       key = key_in;
    }
    
    public void setKey(String key_in) {
        key = key_in;
    }
    
    public String getKey() {
        return key;
    }
    
    public void setUndeployFile(String file_in) {
        undeploymentFile = file_in;
    }
      
    public String getName() {
        return name;
    }
    
    public String getDeployFilePath() {
        return deploymentFile;
    }

    public String getUndeployFilePath() {
        return undeploymentFile;
    }
    
    public boolean hasUndeployInfo() {
        return undeploymentFile != null;
    }
}
