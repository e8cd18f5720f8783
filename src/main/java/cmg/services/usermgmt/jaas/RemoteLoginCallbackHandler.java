/*
 * Answers a four-slot JAAS callback array with values fixed at construction: the user name, the
 * password as a char array, the client application text and the manager URI text. The constructor
 * rejects null for each of the four, so handle can call toString and toCharArray on them without
 * further checks. handle expects the order NameCallback, PasswordCallback, TextInputCallback,
 * TextInputCallback that the position constants describe, which is the array
 * RemoteLoginModule.login builds.
 */
package cmg.services.usermgmt.jaas;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * A simple CallbackHandler that supplies a fixed user name, password, client
 * application and manager URI to the login callbacks.
 */
public class RemoteLoginCallbackHandler implements CallbackHandler {

    private final String username;

    private final String password;

    private final String managerUri;

    private final String clientApp;
    
    /**
     * Indexes into the array handle receives; whoever builds the array must put each callback at
     * its constant, e.g. the name callback at 0 and the manager URI at 3.
     */
    public static final int USER_NAME_POS = 0;
    
    public static final int PASSWORD_POS = 1;
    
    public static final int CLIENT_APP_POS = 2;
    
    public static final int MANAGER_URI_POS = 3;

    public RemoteLoginCallbackHandler(final String userName,
                                final String password,
                                final String managerUri,
                                final String clientApp) {
        
        // The arguments are checked in turn, so the first null found decides the message, and no
        // field is assigned until all four pass.
        if(userName == null)
            throw new IllegalArgumentException("User Name must not be null");
        
        if(password == null)
            throw new IllegalArgumentException("Password must not be null");
        
        if(managerUri == null)
            throw new IllegalArgumentException("Manager URI must not be null");
        
        if( clientApp == null )
            throw new IllegalArgumentException("Client Application must not be null");
        
        this.password = password;
        this.username = userName;
        this.managerUri = managerUri;
        this.clientApp = clientApp;
    }
    

    @Override
    public void handle(final Callback[] callbacks)
        throws IOException, UnsupportedCallbackException {
        
        // Exactly four callbacks are accepted; a three-slot array such as UserLoginModule builds
        // fails here with an IOException before any callback is filled.
        if(callbacks.length != 4)
            throw new IOException(
                                  "The wrong number of callbacks were present while logging in.");

        // The type checks are nested, so callbacks are filled in index order and the first
        // mismatch stops processing; a wrong type at index 2, for example, throws after the name
        // and password have already been set.
        if(callbacks[USER_NAME_POS] instanceof NameCallback){
            
            NameCallback aNameCallBack = (NameCallback)callbacks[USER_NAME_POS];
            aNameCallBack.setName(getUserName());
            
            if(callbacks[PASSWORD_POS] instanceof PasswordCallback){
            
                PasswordCallback passwordCallback = (PasswordCallback)callbacks[PASSWORD_POS];                
                // Each call makes a new char array from the stored String, which itself stays
                // unchanged for the handler's lifetime.
                passwordCallback.setPassword(readPassword(password));
                
                if(callbacks[CLIENT_APP_POS] instanceof TextInputCallback){
                    
                    TextInputCallback clientAppCallback = (TextInputCallback) callbacks[CLIENT_APP_POS];
                    // Both text slots read fields the constructor made non-null, so these toString
                    // calls cannot meet null.
                    clientAppCallback.setText(clientApp.toString());
                    
                    if (callbacks[MANAGER_URI_POS] instanceof TextInputCallback){
                        
                        TextInputCallback uriCallback = (TextInputCallback) callbacks[MANAGER_URI_POS];
                        uriCallback.setText(managerUri.toString());                    
                    
                    } else {
                        throw new UnsupportedCallbackException(
                                callbacks[MANAGER_URI_POS], "Callback 3 should be a TextInputCallback.");
                    }
                    
                } else {
                    throw new UnsupportedCallbackException(
                                                           callbacks[CLIENT_APP_POS], "Callback 2 should be a TextInputCallback.");
                }
                
            } else {
                throw new UnsupportedCallbackException(
                                                       callbacks[PASSWORD_POS],
                                                       "Callback 1 should be a PasswordCallback.");
            }

        } else {
            throw new UnsupportedCallbackException(
                                                   callbacks[USER_NAME_POS],
                                                   "Callback 0 should be a NameCallback.");
        }
    }


    /**
     * Converts the stored password because PasswordCallback.setPassword takes a char array, not a
     * String.
     */
    private char[] readPassword(String parPassword) {
        return parPassword.toCharArray();
    }
    
    public String getUserName() {
        return username;
    }
}
