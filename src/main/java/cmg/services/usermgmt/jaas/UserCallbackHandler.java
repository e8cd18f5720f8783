/*
 * Fills a three-slot JAAS callback array (name, password, client application) from values given to
 * the constructor or, when the name or password is null, by printing the callback's prompt and
 * reading from standard input. A value read once is stored through setUserName or setUserPassword,
 * so a later handle call on the same instance reuses it instead of prompting again. The name read
 * and the non-console password read share one lazily created BufferedReader over System.in, so
 * text it has buffered ahead is not lost between them. The client application is sent as its
 * toString text, which UserLoginModule parses back with ClientApplication.fromString.
 */
package cmg.services.usermgmt.jaas;

import cmg.services.usermgmt.ClientApplication;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * A simple CallbackHandler that uses the given user name and password, or
 * prompts for them on the console when they were not given.
 */
public class UserCallbackHandler implements CallbackHandler {

    private String myUsername;

    private String myPassword;
    
    private ClientApplication myClientApplication;

    /**
     * Created on first use and reused for every later read, whatever stream is passed afterwards.
     */
    private BufferedReader myInputReader;
    

    /**
     * Leaves name and password null, so handle prompts for both.
     */
    public UserCallbackHandler(ClientApplication clientApp) {
        myClientApplication = clientApp;
    }

    public UserCallbackHandler(final String parUserName,
                               final String parPassword,
                               final ClientApplication clientApp) {
        myPassword = parPassword;
        myUsername = parUserName;
        myClientApplication = clientApp;
    }
    

    @Override
    public void handle(final Callback[] parCallbacks)
        throws IOException, UnsupportedCallbackException {
        
        // Exactly three callbacks are accepted, so the four-slot array of RemoteLoginModule is
        // rejected here.
        if(parCallbacks.length != 3)
            throw new IOException(
                                  "The wrong number of callbacks were present while logging in.");
        
        if(parCallbacks[0] instanceof NameCallback){
            
            NameCallback aNameCallBack = (NameCallback)parCallbacks[0];            
            // A null name means prompt: the prompt, e.g. "User Name: ", is flushed so it appears
            // before the blocking readLine, which returns null at end of input and can leave the
            // name null.
            if (myUsername == null) {
                System.out.print(aNameCallBack.getPrompt());
                System.out.flush();
                aNameCallBack.setName(getInputReader(System.in).readLine());
                
                // Storing the typed name lets a second handle call on this instance answer without
                // prompting.
                setUserName(aNameCallBack.getName());
            } else {
                aNameCallBack.setName(getUserName());
            }
            
            if(parCallbacks[1] instanceof PasswordCallback){
            
                PasswordCallback aPasswordCallback = (PasswordCallback)parCallbacks[1];

                if(myPassword == null){
                    System.out.print(aPasswordCallback.getPrompt());
                    System.out.flush();
                    // Reads from the console when there is one, otherwise a line from the shared
                    // reader; end of input gives an empty array rather than null.
                    aPasswordCallback.setPassword(readPassword(System.in));
                    
                    // The typed password is kept as a String so later calls reuse it, just as with
                    // the name.
                    setUserPassword(new String( aPasswordCallback.getPassword()));
                    
                } else {
                    aPasswordCallback.setPassword(readPassword(getUserPassword()));
                }
                
                if(parCallbacks[2] instanceof TextInputCallback){
                    TextInputCallback clientAppCallback = (TextInputCallback) parCallbacks[2];
                    // The client application travels as its toString text.
                    clientAppCallback.setText(getClientApp().toString());
                } else {
                    throw new UnsupportedCallbackException(
                            parCallbacks[2], "Callback 2 should be a TextInputCallback.");
                }
                
            } else {
                throw new UnsupportedCallbackException(
                                                       parCallbacks[1],
                                                       "Callback 1 should be a PasswordCallback.");
            }

        } else {
            throw new UnsupportedCallbackException(
                                                   parCallbacks[0],
                                                   "Callback 0 should be a NameCallback.");
        }
    }

    private ClientApplication getClientApp() {
        return myClientApplication;
    }

    /**
     * System.console() is null when the JVM has no interactive console, for example with
     * redirected input; the password is then read as a plain line from the stream.
     */
    private char[] readPassword(InputStream parInputStream)
        throws IOException {
        
        Console console = System.console();
        if (console != null) {
            // An empty prompt is passed because handle has already printed the callback's prompt.
            char[] passwordArray = console.readPassword("");
            // readPassword returns null at end of input
            String aPwd = passwordArray != null ? new String(passwordArray) : null;
            if(null != aPwd)
                return aPwd.toCharArray();
            else
                return new char[0];
        } else {
            
            String aPwd = getInputReader(parInputStream).readLine();
        
            if(null != aPwd)
                return aPwd.toCharArray();
            else
                return new char[0];
            
        }
    }
    
    /**
     * Creates the reader only on the first call; the stream argument matters only then.
     */
    private BufferedReader getInputReader(InputStream parInputStream) {
        if (myInputReader == null) {
            myInputReader = new BufferedReader(new InputStreamReader(parInputStream));
        }
        return myInputReader;
    }

    /**
     * Overload for a password that was supplied or stored earlier; converts it because setPassword
     * takes a char array.
     */
    private char[] readPassword(String parPassword) {
        return parPassword.toCharArray();
    }

    
    public void setUserName(final String parUserNanme) {
        myUsername = parUserNanme;
    }
    
    public String getUserName() {
        return myUsername;
    }
    
    public void setUserPassword(final String parPassword) {
        myPassword = parPassword;
    } 
    
    public String getUserPassword() {
        return myPassword;
    }
}
