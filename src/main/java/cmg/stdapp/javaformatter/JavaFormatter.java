/*
 * Builds a user-written formatter class from the editor profile, checks and compiles it when the
 * activity starts, then runs it against each transaction's map event. localInitialize resolves the
 * optional container, reads the container profile properties, replaces the start of the user code
 * with a shared header template, inspects the text for blocked packages, classes, methods and
 * set-parameter calls, and hands it to the formatter compiler with this activity as reporter.
 * deliverInstance reflect-checks the compiled instance and injects the logger, namespace broker,
 * config revision, container and container properties before initialising the compiled object.
 * localProcess sets the transaction on that object and calls format; any exception turns the event
 * CRITICAL with a short stack excerpt.
 */
package cmg.stdapp.javaformatter;

import cmg.runtime.engine.activity.AbstractSynchronousProcessingActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.activity.Countable;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.compiler.CompilableContext;
import cmg.services.compiler.CompilerReporter;
import cmg.services.compiler.CompilerService;
import cmg.services.compiler.JavaActivityBaseImpl;
import cmg.services.compiler.java.CompilerException;
import cmg.services.compiler.java.InvalidInstanceException;
import cmg.services.compiler.java.JavaCompiler;
import cmg.services.compiler.javaformatter.JavaFormatterCompiledObject;
import cmg.services.confidentiality.CipherUtil;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.services.counter.AnonymousCounter;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.stdapp.container.ContainerManager;
import cmg.stdapp.container.ContainerUtil;
import cmg.stdapp.javaformatter.definition.JavaFormatterBase;
import cmg.stdapp.javaformatter.definition.JavaFormatterInterface;
import cmg.util.codevalidation.JavaCodeVerifier;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalProfileException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.ReflectException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.UnsupportedClassException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.UnsupportedMethodException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.UnsupportedPackageException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.profiles.ContainerProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.profiles.JavaFormatterEditorProfile;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.util.FileLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This activity is used to format the map event parameters by the Java Formatter. The Java Formatter is an user defined class which is dynamically compiled.
 * 
 * It's implementing the {@link CompilerReporter} interface for {@link JavaFormatterInterface} instances.
 */
public class JavaFormatter extends AbstractSynchronousProcessingActivity implements MapInput, MapOutput,
        CompilerReporter<JavaFormatterInterface> {

    /**
     * Prefix of the generated class name; it is joined with a hash of the activity name, so
     * activities with different names compile to differently named classes.
     */
    private static final String JFGENERATED = "JFGenerated";
    /**
     * Every occurrence of this name in the assembled code is replaced by the generated class name
     * before compiling.
     */
    private static final String JAVA_FORMATTER_TEMP_CLASS = "JavaFormatterTempClass";
    /**
     * Header text cached per class loader by getDynamicClassHeader and shared by all instances;
     * null until the first successful load.
     */
    private static String classHeader;

    /**
     * Handle returned by the compiler in localInitialize; localProcess treats null as a CRITICAL
     * result for every event.
     */
    private JavaFormatterCompiledObject myFormatter = null;
    private Logger myLogger;
    private ContainerManager container;
    private JavaFormatterBase formatter;
    /**
     * Set by readContainerProfileProperty and passed to the compiled instance; stays null if
     * reading the profile failed.
     */
    private ContainerProfileProperty containerProfileProperty;
    /**
     * One shared counter handed out for every signature by createRequestCounters.
     */
    private static final Counter anonymous = new AnonymousCounter();
    /**
     * Decides isSynchronousActivity; set to NONE when no container is named.
     */
    private ContainerManager.Type containerType;

    /**
     * Resolves the container, verifies the user defined code and compiles it.
     */

    protected void localInitialize() throws ActivitySetupException {

        myLogger = getLogger();
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Started the Initialization of java Formatter Activity .");
        }

        ContainerProfile profile = getSystem().getProfile(ContainerProfile.class);
        try {
            String containerName = profile.getValueAsString("containerName");
            // A null, empty or "None" name all mean no container, and the container field then
            // stays null.
            if (containerName == null || "".equals(containerName) || "None".equals(containerName)) {
                containerType = ContainerManager.Type.NONE;
            } else {
                // Container looked up by name; its own type, not the profile, decides synchronous
                // execution.
                container = ContainerUtil.findContainer(getSystem(), containerName);
                containerType = container.getType();
            }

            // Runs only if the container lookup did not throw; an IllegalProfileException skips it
            // and leaves containerProfileProperty null.
            readContainerProfileProperty(profile);
        } catch (IllegalProfileException e) {
            // Unexpected error, profile should exist
        }

        // Sizes the activity to the runtime engine's processing thread pool.
        this.initialize(getRuntimeEngine().getProcessingThreadPoolSize());

        JavaFormatterEditorProfile editorProfile = getSystem().getProfile(JavaFormatterEditorProfile.class);
        StringBuilder code = null;
        try {
            // The editor text goes through comments2whitespace before any inspection; a
            // CompilerException from it is reported as a parse error.
            code = new StringBuilder(CompilableContext.comments2whitespace((editorProfile.textEditorString.getValueAsString())));
        } catch (CompilerException e) {
            throw new ActivitySetupException("Parse error: " + e.getMessage(), e);
        }

        JavaCodeVerifier verifier = new JavaCodeVerifier();

        // Everything before the first "{" is replaced by the dynamic class header.
        code.delete(0, code.toString().indexOf('{')).insert(0, getDynamicClassHeader());// inserts the dynamic class header.

        try {
            // Package inspection sees the text from the first '{' of the assembled code onwards,
            // so header text before that brace is not inspected for packages; the other three
            // checks see the whole text.
            verifier.blockedPackagesInspection(code.toString().substring(code.toString().indexOf('{')));
            verifier.blockedClassInspection(code.toString());
            verifier.blockedMethodsInspection(code.toString());
            verifier.blockedSetParametersInspection(code.toString());
        } catch (UnsupportedPackageException e) {
            throw new ActivitySetupException(e);
        } catch (UnsupportedClassException e) {
            throw new ActivitySetupException(e);
        } catch (UnsupportedMethodException e) {
            throw new ActivitySetupException(e);
        }

        try {
            CompilerService compilerService = new CompilerService();
            JavaCompiler<JavaFormatterInterface> jcp = compilerService.getFormatterCompiler();
            // The compiled object is returned before compileAll runs, and this activity is
            // registered as the reporter that receives the compiled instance.
            myFormatter =
                    (JavaFormatterCompiledObject) jcp.addToBeCompiled(code.toString().replaceAll(JAVA_FORMATTER_TEMP_CLASS, JFGENERATED
                            + CipherUtil.stringToHash(getName())), this);
            compilerService.compileAll();
        } catch (FileNotFoundException e) {
            throw new ActivitySetupException(e);
        } catch (CompilerException e) {
            throw new ActivitySetupException(e);
        } catch (Exception e) {
            myLogger.log(Level.SEVERE, "Error message :", e);
            throw new ActivitySetupException(e.getMessage(), e);
        }
        myLogger.finer("Java Formatter has been initialised successfully. ");
    }

    protected void localCleanup() {}

    protected ProcessingResults localProcess(Transaction transaction) {
        MapEvent event = transaction.getEvent();
        ProcessingResults result = ProcessingResults.SUCCESS;

        // Here we execute the compiled code
        if (myFormatter != null) {
            try {
                // The transaction is set before format is called, so the compiled code works
                // against the current transaction.
                myFormatter.setTransaction(transaction);
                myFormatter.format(new JavaFormatterDataObjectImpl(event));
            } catch (Exception e) {
                StringBuilder buff = new StringBuilder();
                StackTraceElement[] elem = e.getStackTrace();

                buff.append(e.toString());
                buff.append('\n');

                // Only the first two stack frames are added, and only when there are at least two;
                // otherwise the message is just the exception text.
                if (elem.length > 1) {
                    buff.append(elem[0].toString());
                    buff.append('\n');
                    buff.append(elem[1].toString());
                    buff.append('\n');
                }

                // The generated class name is swapped for the activity name, so a frame naming
                // JFGenerated plus the hash names the activity instead.
                String msg = buff.toString().replace(myFormatter.getCompiledObject().getClass().getSimpleName(), getName());

                severe(transaction, msg);

                // The same message is logged and stored as the transaction's description text.
                transaction.setDescriptionText(msg);

                result = ProcessingResults.CRITICAL;
            }
        } else {
            // Reached when localInitialize produced no compiled object; every event then ends
            // CRITICAL.
            myLogger.severe("Failed to execute the compiled code.");
            result = ProcessingResults.CRITICAL;
        }

        return result;
    }

    /**
     * Called if the compilation fails. This does not happen if a correct instance is placed in the {@link #deliverInstance(JavaFormatterInterface)}.
     * 
     * @param exception
     *            the compilation error.
     */
    public void deliverError(CompilerException exception) {}

    /**
     * Called if the compilation succeeded.
     * 
     * @param instance
     *            the compiled {@link JavaFormatterInterface} instance.
     */
    public void deliverInstance(JavaFormatterInterface instance) throws InvalidInstanceException {

        // A ReflectException becomes an InvalidInstanceException naming the activity, and the
        // instance is then neither initialised nor started.
        try {
            JavaCodeVerifier verifyer = new JavaCodeVerifier();
            verifyer.codeReflectInspection(instance);
        } catch (ReflectException e) {
            throw new InvalidInstanceException("Failed to compile activity " + getName() + ". " + e.getMessage(), e);
        }

        initInstance(instance);
        // Relies on myFormatter having been assigned from addToBeCompiled in localInitialize.
        myFormatter.initialize();
    }

    /**
     * Called if loading the compiled instance fails due to a system error (in contrast to a compilation error).
     */
    public void loadingInstanceError() {}

    /**
     * Only JavaFormatterBase subclasses get an implementation class and internals; any other type
     * leaves the formatter field null and logs SEVERE.
     */
    private void initInstance(JavaFormatterInterface instance) {
        if (instance instanceof JavaFormatterBase) {
            formatter = (JavaFormatterBase) instance;
            formatter.setImplementationClass(new JavaActivityBaseImpl());
            formatter.initInternals(myLogger, getSystem().getConfig().getNameSpaceBroker(), getSystem().getConfig().getConfigRevId(), container, containerProfileProperty);
        } else {
            myLogger.severe("Initialization error in '" + getName() + "' Java Formatter instance of unknown base type, logging and container access will fail.");
        }
    }

    /**
     * Re-injects internals into the stored formatter field, not into the argument, so initInstance
     * must have stored it first; the container properties are cleared afterwards.
     */
    private void initInstanceAtRuntime(JavaFormatterInterface instance) {
        if (instance instanceof JavaFormatterBase) {
            formatter.initInternals(myLogger, getSystem().getConfig().getNameSpaceBroker(), getSystem().getConfig().getConfigRevId(), container, containerProfileProperty);
            containerProfileProperty = null;
        } else {
            myLogger.severe("Initialization error in '" + getName() + "' Java Formatter instance of unknown base type, logging and container access will fail.");
        }
    }

    /**
     * This method read the contents of the template file called ClassHeader.txt and return the content contatenated with a line-break It's used for construction of a dynamic class header. The
     * contents of the file contains part of the class declaration of the class.
     * 
     * @return Java Formatter code.
     * @throws ActivitySetupException
     *             If the file could not be found or read.
     */
    public static synchronized String getDynamicClassHeader() throws ActivitySetupException {
        // The static synchronized method lets concurrent first calls load the file once; a failed
        // load caches nothing, so a later call tries again.
        if (classHeader != null) {
            return classHeader;
        } else {
            String templateFilePath = "cmg/stdapp/javaformatter/templates/ClassHeader.txt";
            URL fileUrl = JavaFormatter.class.getClassLoader().getResource(templateFilePath);
            if (fileUrl != null) {
                try {
                    // A newline is appended so the user code that follows starts on its own line.
                    classHeader = FileLoader.loadFile(fileUrl) + "\n";
                } catch (IOException e) {
                    throw new ActivitySetupException("Unable to read file [" + templateFilePath + "]. Reason:" + e.getMessage());
                }
            } else {
                throw new ActivitySetupException("Unable to read file. " + "Reason: Could not load resources using class loader from " + templateFilePath);
            }
            return classHeader;
        }

    }

    private void readContainerProfileProperty(ContainerProfile profile) {
        try {
            String filePath = profile.filePath.getValueAsString();
            // A null file path is stored as an empty string; any exception is logged and the field
            // keeps its previous value.
            containerProfileProperty = new ContainerProfileProperty(profile.enable.getBooleanValue(), filePath == null ? "" : filePath);
        } catch (Exception e) {
            myLogger.log(Level.SEVERE, "Error message :", e);
        }
    }

    /**
     * 
     * @return the signatures supported by this activity.
     */
    public Collection<SignatureMetaData> listSupportedSignatures() {
        // No signatures are listed, so getSignature below returns null for every request.
        return Collections.emptyList();
    }

    public SignatureMetaData getSignature(Transaction request) {
        return null;
    }

    protected void changeActivityRuntimeProperties(RuntimeIniValues aBunchOfChanges, MM_Message message) throws RuntimeProfileChangedException {
        try {
            // Errors while applying runtime changes are logged, not passed on as
            // RuntimeProfileChangedException.
            loadRuntimeSettings(aBunchOfChanges, message);
        } catch (Exception e) {
            myLogger.log(Level.SEVERE, "Error message :", e);
        }
    }

    protected Countable createRequestCounters(CounterHandler counterHandler) {
        return new Countable() {

            // Every signature and request type maps to the same anonymous counter.
            public Counter getCounter(SignatureMetaData requestSignature, RequestTypes type) {
                return anonymous;
            }

            public long incCounter(SignatureMetaData requestSignature, RequestTypes type) {
                // Nothing is counted here; the method always returns zero.
                return 0l;
            }

        };
    }

    /**
     * Determines if the activity should be executed synchronously or not. It is synchronous unless the container type is memory or none.
     * 
     * @return true if it should be executed syncronously, false if not.
     */
    protected boolean isSynchronousActivity() {
        // MEMORY and NONE give false and every other type gives true, including a containerType
        // left null by a failed profile read.
        return containerType != ContainerManager.Type.MEMORY && containerType != ContainerManager.Type.NONE;
    }
}
