/*
 * Records one audit entry of a user action: who did it (the client session and the online user),
 * where it happened (the server host and the client host), when it happened (server and client
 * times with their zone offsets), what it targeted, and the outcome. A live event is built by the
 * long constructor, which pulls session, user and host details from Services and draws an event
 * number. getPersistentData then flattens the event into one record whose fields are joined by a
 * separator. A stored record is read back by constructing with its system time and then calling
 * parse, which checks the record's checksum again. Static helpers build the label texts used for
 * the targeted object and the system component.
 */
package cmg.services.events;

import cmg.services.AlarmServer;
import cmg.services.ConfigurableNode;
import cmg.services.Services;
import cmg.services.User;
import cmg.services.UserSession;
import cmg.services.event.EventManagerImpl;
import cmg.services.events.UserEventConstants.Action;
import cmg.services.events.UserEventConstants.Outcome;
import cmg.services.usermgmt.ClientApplication;
import cmg.util.checksum.ChecksumGenerator;

import com.ericsson.cm.common.configurationmanagement.AbstractUserEvent;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;

public class UserEvent extends AbstractUserEvent
{
    private static final long serialVersionUID = -4248982371599164484L;

    private static final String LOGGER_NAMESPACE = "module.User Management.User Event Manager";

    //
    // Fetch an array of user events between start and stop
    //
    public static UserEvent[] getEvents(Calendar start, Calendar stop) throws ServiceNotAvailableException
    {
        // Any failure from the event manager, remote or otherwise, is rethrown as
        // ServiceNotAvailableException carrying the original exception's string form.
        try {
            return Services.getEventManager().getUserEvents(start, stop);
        }
        catch (RemoteException re) {
            throw new ServiceNotAvailableException(re + "");
        }
        catch (Exception re) {
            throw new ServiceNotAvailableException(re + "");
        }
    }

    private Action myAction = Action.UNKNOWN;

    private ClientApplication myClientApplication;

    private String myClientHostname = "";

    private String myClientIP = "";

    /**
     * Client and server offsets are in milliseconds, as returned by Joda's DateTimeZone.getOffset.
     */
    private int myClientOffset;

    private Instant myClientTime;

    private String myClientUser = "";

    /**
     * Zero marks an event number that has not been drawn yet; getPersistentData tries again when
     * it still sees zero.
     */
    private Long myEventNumber = new Long(0);

    private String myTargetedObject = "Not Applicable";

    private String myOnlineUser = "";

    private String myOnlineUserRole = "";

    private Outcome myOutcome = Outcome.UNKNOWN;

    private String myMessage = "Not Applicable";

    private int myServerOffset = 0;

    private String mySystemComponent = "";

    private String mySystemHostname = "";

    private String mySystemIP = "";

    /**
     * Final, so whichever constructor runs sets it exactly once; its millis are the first field of
     * the persistent record and the key passed when drawing the event number.
     */
    private final Instant mySystemTime;

    /**
     * Used to read back a stored record: only the system time is known here, and every other field
     * keeps its default until parse fills it.
     */
    public UserEvent(Instant time)
    {
        super();

        mySystemTime = time;
    }

    public UserEvent(Action action, Outcome outcome)
    {
        // The system component defaults to this manager's label, "<identifier> (Manager)", or to
        // "Unfetchable" when no manager is reachable.
        this(action, "Not Applicable", outcome, "", encloseAsSystemComponent(true, null), null);
    }

    public UserEvent(Action action, Outcome outcome, String message, String systemComponent)
    {
        this(action, "Not Applicable", outcome, message, systemComponent, null);
    }

    public UserEvent(Action action, String object, Outcome outcome, String message, String systemComponent)
    {
        this(action, object, outcome, message, systemComponent, null);
    }

    public UserEvent(Action action, String object, Outcome outcome, String message, String systemComponent,
        UserSession session)
    {
        super();

        //
        // Fetch the session information
        //

        if (session == null) {
            // With no session passed in, the caller's own session is looked up by its id; lookup
            // failures are ignored so the event can still be recorded with the placeholder client
            // values below.
            try {
                String sessionId = User.getUserSessionId();

                if (sessionId != null)
                    session = getSession(sessionId);
            }
            catch (ServiceNotAvailableException snae) {
            }
            catch (ServerNotActiveException snae) {
            }
        }

        if (session != null) {
            myClientApplication = session.getClientApplication();
            myClientUser = session.getClientUserName();
            myClientTime = session.getClientTime();
            myClientIP = session.getClientIp();
            myClientHostname = session.getClientHostName();
        }
        else {
            myClientApplication = ClientApplication.UNKNOWN;
            myClientUser = "Unknown User";
            myClientTime = new Instant();
            myClientIP = "Not Applicable";
            myClientHostname = "Not Applicable";
        }

        final Logger logger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

        //
        // Fetch user information
        //

        try {
            // getUser resolves the session afresh on each call, so name and role come from two
            // lookups. If the first lookup throws, both stay empty and become "Unfetchable"; if
            // only the role lookup fails, the name already read is kept.
            myOnlineUser = getUser().getName();
            myOnlineUserRole = getUser().getRole().getRoleName();
        }
        catch (Exception e) {
            if (myOnlineUser.isEmpty()) {
                myOnlineUser = "Unfetchable";
            }

            if (myOnlineUserRole.isEmpty())
                myOnlineUserRole = "Unfetchable";
        }

        //
        // Fetch the system information
        //
        mySystemTime = new Instant();
        // mySystemTime is set just above and before the event number is drawn, because
        // generateEventNumber passes it to the sequence generator. This offset is the server's
        // default zone at the current moment, in milliseconds; for example, a zone one hour ahead
        // of UTC gives 3600000.
        myServerOffset = DateTimeZone.getDefault().getOffset(new Instant());

        //
        // Generate event number
        //
        myEventNumber = generateEventNumber(logger);

        // A failure to resolve the local host only logs a warning and leaves the system IP and
        // hostname empty.
        try {
            mySystemIP = InetAddress.getLocalHost().getHostAddress();
            mySystemHostname = InetAddress.getLocalHost().getCanonicalHostName();
        }

        catch (UnknownHostException e) {
            logger.warning("Unable to fetch local host details. Reason : " + e.getMessage());
        }

        // The client time's offset is computed with the server's default zone, not with a zone
        // reported by the client.
        myClientOffset = DateTimeZone.getDefault().getOffset(myClientTime);

        // The caller's values are stored last and exactly as given; a null is not replaced by the
        // defaults.
        myAction = action;
        myTargetedObject = object;
        myOutcome = outcome;
        myMessage = message;
        mySystemComponent = systemComponent;
    }

    private Long generateEventNumber(Logger logger)
    {
        // Asks the remote user event manager for the next sequence value keyed by mySystemTime. On
        // a remote or availability failure it returns 0, and it logs only when a logger is given.
        Long number = (long) 0;

        try {
            number = Services.getEventManager().getUserEventManager().generateUserEventSequence(mySystemTime);
        }
        catch (RemoteException e) {
            if (logger != null)
                logger.log(Level.WARNING, "Unable to generate user event sequence.", e);
        }
        catch (ServiceNotAvailableException e) {
            if (logger != null)
                logger.log(Level.WARNING, "Unable to generate user event sequence.", e);
        }

        return number;
    }

    @Override
    public Action getAction()
    {
        return myAction;
    }

    @Override
    public ClientApplication getClientApplication()
    {
        return myClientApplication;
    }

    @Override
    public String getClientHostname()
    {
        return myClientHostname;
    }

    @Override
    public String getClientIP()
    {
        return myClientIP;
    }

    @Override
    public int getClientOffset()
    {
        return myClientOffset;
    }

    @Override
    public Instant getClientTime()
    {
        return myClientTime;
    }

    @Override
    public String getClientUser()
    {
        return myClientUser;
    }

    public Long getEventNo()
    {
        return myEventNumber;
    }

    @Override
    public String getObject()
    {
        return myTargetedObject;
    }

    @Override
    public String getOnlineUser()
    {
        return myOnlineUser;
    }

    @Override
    public String getOnlineUserRole()
    {
        return myOnlineUserRole;
    }

    @Override
    public Outcome getOutcome()
    {
        return myOutcome;
    }

    @Override
    public String getPersistentData()
    {
        // Builds the record as 18 fields in a fixed order joined by the event manager's separator.
        // parse reads the same order after the system time, so the two methods must change
        // together.
        StringBuffer data = new StringBuffer();

        //
        // System time
        //
        data.append(Long.toString(mySystemTime.getMillis()));
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Client time
        //
        data.append(Long.toString(myClientTime.getMillis()));
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Event Number
        //
        if (myEventNumber == 0)
            myEventNumber = generateEventNumber(null);
        // The number written here may have just been drawn again, silently, because the one from
        // construction was still 0; if that attempt also fails, 0 is written.
        data.append(myEventNumber.toString());
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Client offset
        //
        data.append(myClientOffset);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Server offset
        //
        data.append(myServerOffset);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // System hostname
        //
        data.append(mySystemHostname);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // System IP
        //
        data.append(mySystemIP);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Client hostname
        //
        data.append(myClientHostname);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Client IP
        //
        data.append(myClientIP);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Online user
        //
        data.append(myOnlineUser);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Online user role
        //
        data.append(myOnlineUserRole);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Client user
        //
        data.append(myClientUser);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Client application
        //
        data.append(myClientApplication);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Action
        //
        data.append(myAction);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Target
        //
        data.append(myTargetedObject);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Outcome
        //
        data.append(myOutcome);
        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // Message
        //
        if (myMessage != null) {
            // Each newline in the message is replaced by '|' so the record stays on one line; for
            // example, "a\nb" becomes "a|b". A null message leaves this field empty.
            int index = myMessage.indexOf('\n');

            if (index == -1) {
                data.append(myMessage);
            }
            else {
                StringBuilder sb = new StringBuilder(myMessage);

                while (index != -1) {
                    // replace(index++, index, ...) takes the old index as the start and the
                    // incremented one as the end, so it swaps exactly one character. The lengths
                    // stay equal, so indices found in myMessage still match sb.
                    sb.replace(index++, index, "|");
                    index = myMessage.indexOf('\n', index);
                }

                data.append(sb.toString());
            }
        }

        data.append(EventManagerImpl.fieldSeparatorAsString);

        //
        // System component
        //
        data.append(mySystemComponent);

        return data.toString();
    }

    @Override
    public String getReturnMessage()
    {
        return myMessage;
    }

    @Override
    public int getServerOffset()
    {
        return myServerOffset;
    }

    @Override
    public String getSystemComponent()
    {
        return mySystemComponent;
    }

    @Override
    public String getSystemHostname()
    {
        return mySystemHostname;
    }

    @Override
    public String getSystemIP()
    {
        return mySystemIP;
    }

    @Override
    public Instant getSystemTime()
    {
        return mySystemTime;
    }

    /**
     * Expects the stored line to be the persistent record without its leading system time,
     * followed by a separator and a checksum. An empty line returns with no fields changed.
     */
    public void parse(String line) throws Exception
    {
        //
        // Empty lines means end of file
        // so leave
        //
        if (line.isEmpty())
            return;

        // mySystemTime from the constructor is put back in front to rebuild the exact text the
        // checksum was computed over.
        StringBuffer data =
            new StringBuffer(Long.toString(mySystemTime.getMillis()) + EventManagerImpl.fieldSeparatorAsString + line);

        //
        // Remove checksum from data
        //
        int index = data.lastIndexOf(EventManagerImpl.fieldSeparatorAsString);

        if (index == -1)
            throw new Exception("User event log file is corrupt.");

        // Everything from the last separator onward, i.e. the checksum, is dropped, leaving the
        // text to verify.
        data = data.delete(index, data.length());

        //
        // Extract data
        //
        String[] tokens = line.split(EventManagerImpl.fieldSeparatorAsString, 18);

        // With a limit of 18, the final token takes all text after the 17th separator; fewer
        // fields mean a corrupt line.
        if (tokens.length != 18)
            throw new Exception("User event log file is corrupt.");

        // Any parse or lookup error in the fields is rethrown as a format error, without its
        // cause.
        try {
            myClientTime = new Instant(Long.parseLong(tokens[0]));
            myEventNumber = Long.parseLong(tokens[1]);
            myClientOffset = Integer.parseInt(tokens[2]);
            myServerOffset = Integer.parseInt(tokens[3]);
            mySystemHostname = tokens[4];
            mySystemIP = tokens[5];
            myClientHostname = tokens[6];
            myClientIP = tokens[7];
            myOnlineUser = tokens[8];
            myOnlineUserRole = tokens[9];
            myClientUser = tokens[10];
            myClientApplication = ClientApplication.fromString(tokens[11]);
            myAction = Action.fromString(tokens[12]);
            myTargetedObject = tokens[13];
            myOutcome = Outcome.fromString(tokens[14]);
            myMessage = tokens[15];
            mySystemComponent = tokens[16];

            String encryptedChecksum = tokens[17];

            String calculatedEncryptedChecksum =
                new ChecksumGenerator().getEncyptedChecksum(data.toString());

            // A checksum mismatch does not reject the record; the record is kept with "[TAMPERED]
            // " placed before its message.
            if (!encryptedChecksum.equals(calculatedEncryptedChecksum))
                myMessage = "[TAMPERED] " + myMessage;
        }
        catch (Exception e) {
            throw new Exception("User event record format is invalid.");
        }
    }

    /**
     * Gives the manager's identifier when isManager is set; otherwise it gives the named node's
     * identifier tagged with its kind, and node is read only in that case. An unknown node gives
     * "Unknown". A missing manager, an unrecognised node type or a service failure gives
     * "Unfetchable".
     */
    public static String encloseAsSystemComponent(boolean isManager, String node)
    {
        try {
            if (Services.getManager() == null)
                return "Unfetchable";
            else {
                if (isManager)
                    return Services.getManager().getIdentifier() + " (Manager)";
                else {
                    Node myNode = Services.getNode(node);
                    if (myNode == null)
                        return "Unknown";
                    else if (myNode instanceof ConfigurableNode)
                        return myNode.getIdentifier() + " (Online Gateway Server)";
                    else if (myNode instanceof AlarmServer)
                        return myNode.getIdentifier() + " (Alarm Server)";
                    else
                        // should not get here really
                        return "Unfetchable";
                }
            }
        }
        catch (ServiceNotAvailableException e) {
            // Nothing to do
        }
        catch (RemoteException e) {
            // Nothing to do
        }

        return "Unfetchable";
    }

    /**
     * The online user of the calling session. Throws when there is no such session.
     */
    private User getUser() throws ServiceNotAvailableException, ServerNotActiveException
    {
        return getSession(User.getUserSessionId()).getUser();
    }

    /**
     * Utility method to obtain reference to session bean
     */
    public UserSession getSession(String sessionId) throws ServiceNotAvailableException
    {
        // Returns whatever the user manager returns for the id, and the constructor treats a null
        // as no session. Only RemoteException is translated, keeping its message.
        UserSession session = null;

        try {
            session = Services.getUserManager().getSession(sessionId);
        }
        catch (RemoteException e) {
            throw new ServiceNotAvailableException(e.getMessage());
        }

        return session;
    }

    /**
     * These helpers append the value's kind to its string form; for example, the user "admin"
     * becomes "admin (Online User)".
     */
    public static String encloseAsConfiguration(ConfigRevId revId)
    {
        return revId + " (Configuration)";
    }

    public static String encloseAsConfiguration(ConfigId id)
    {
        return id + " (Configuration)";
    }

    public static String encloseAsUser(String user)
    {
        return user + " (Online User)";
    }
}
