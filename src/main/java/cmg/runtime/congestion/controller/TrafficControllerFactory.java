package cmg.runtime.congestion.controller;

import cmg.runtime.congestion.model.CongestionModel;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.logging.Level;

/**
 * A factory for creating traffic controller objects. When this factory creates the object
 * the object is immediately initialised.
 */
public class TrafficControllerFactory {

    /**
     * Prevent instantiation.
     */
    private TrafficControllerFactory() {
        // Nothing here.
    }

    /**
     * Create a new traffic controller and initialise it. If the initialise fails, the
     * controller will still be created though never initialised. This will lead to
     * subscription failure and hence the traffic controller will not get any updates.
     *
     * @param id Id of the configuration associated with the traffic controller.
     * @param congestionModel
     *                 The congestion model of the traffic controller.
     * @return object of type <i>TrafficController</i>.
     */
    public static TrafficController createTrafficController(final ConfigId id,
        final CongestionModel congestionModel) {

        TrafficController trafficController = new TrafficController(id);
        trafficController.setCongestionModel(congestionModel);

        try {
            // Any failure is logged and swallowed, so the caller always gets a controller. If
            // initialise fails partway, some trigger levels may be registered but the monitor is
            // never subscribed. Such a controller receives no trigger events, and its
            // controlAccess allows every request.
            trafficController.initialise();
        } catch (Exception e) {
            LoggerFactory.createLogger(TrafficController.LOGGER_NAMESPACE).log(Level.SEVERE,
                                                                               "Failed to created traffic controller "
                                                                               + id, e);
        }
        return trafficController;
    }
}
