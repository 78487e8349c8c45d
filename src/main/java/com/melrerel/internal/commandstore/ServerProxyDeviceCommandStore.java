/*
 * Sends device commands to a server one at a time and keeps the server-confirmed device state.
 * Commands from applyCommand go into a persisted queue. A Status bitmask gates processing until
 * both persisted lists have loaded, the network is up, no request is in flight and the confirmed
 * snapshot is registered. processCommands hands a CommandProcessingWorker to a shared executor,
 * which takes the head command and either applies it locally, drops it or sends it and subscribes
 * to its response key. The response listener applies or requeues the command and calls
 * processCommands again, so each completion starts the next send.
 */
package com.melrerel.internal.commandstore;

import android.content.Context;

import com.melrerel.GetAliasCallback;
import com.melrerel.GetCustomAttributesCallback;
import com.melrerel.internal.command.Command;
import com.melrerel.internal.command.NoNetworkOpCommand;
import com.melrerel.internal.eventbus.EventBus;
import com.melrerel.internal.eventbus.EventListener;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.model.Device;
import com.melrerel.internal.network.NetworkManager;
import com.melrerel.internal.network.NetworkRequest;
import com.melrerel.internal.network.NetworkResponse;
import com.melrerel.internal.network.exception.BadRequestException;
import com.melrerel.internal.network.exception.NoNetworkException;
import com.melrerel.internal.network.request.NetworkRequestFactoryProducer;
import com.melrerel.internal.network.retry.ResolutionStrategiesFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.service.AppExecutors;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLSocketFactory;

public class ServerProxyDeviceCommandStore implements SnapshotCommandStore<Device> {

    protected class Status {
        /**
         * Equals 7 (bits 1, 2 and 4). isReady compares with ==, so while HANDLING_NETWORK_REQUEST
         * (8) is set the state is 15, not 7, and no second worker starts until the response clears
         * that bit.
         */
        protected static final int READY_STATE =
                COMMANDS_QUEUE_LOADED | COMMAND_LIST_LOADED | NETWORK_AVAILABLE;
        /**
         * Writes happen under the outer instance lock, the same monitor as processCommands;
         * volatile lets isReady and toString read the latest bits without taking it.
         */
        protected volatile int state;

        Status() {
            // Starts with only the network bit, so nothing is sent until both persistence loads
            // finish or applyCommand forces their bits.
            state = NETWORK_AVAILABLE;
        }

        /**
         * A null snapshot counts as not ready, as does a snapshot that is not registered.
         */
        boolean isReady() {
            return state == READY_STATE
                    && persistentServerState.getSnapshot() != null
                    && persistentServerState.getSnapshot().isRegistered;
        }

        void setState(int state) {
            synchronized (ServerProxyDeviceCommandStore.this) {
                // ORs bits in, so setting a bit that is already set changes nothing.
                this.state |= state;
            }
            devLog.d(state, this.state);
        }

        void clearState(int state) {
            synchronized (ServerProxyDeviceCommandStore.this) {
                // Clears by ANDing with the complement; for example, state 15 with bit 8 cleared
                // becomes 7, which is ready again.
                this.state &= ~state;
            }
            devLog.d(state, this.state);
        }

        @Override
        public String toString() {
            final String QUEUE_LOADED_MESSAGE = "Queue loaded: ";
            final String COMMAND_LIST_LOADED_MESSAGE = "Network commands loaded: ";
            final String NETWORK_AVAILABLE_MESSAGE = "Network available: ";
            final String HANDLING_NETWORK_REQUEST_MESSAGE = "currently handling request: ";
            final String REGISTERED_MESSAGE = "Registered: ";

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("ServerProxyStatus: ")
                    .append(QUEUE_LOADED_MESSAGE).append((state & COMMANDS_QUEUE_LOADED) != 0)
                    .append("\n").append(COMMAND_LIST_LOADED_MESSAGE)
                    .append((state & COMMAND_LIST_LOADED) != 0).append("\n")
                    .append(NETWORK_AVAILABLE_MESSAGE).append((state & NETWORK_AVAILABLE) != 0)
                    .append("\n").append(HANDLING_NETWORK_REQUEST_MESSAGE).append((state & HANDLING_NETWORK_REQUEST) != 0)
                    .append("\n").append(REGISTERED_MESSAGE).append(persistentServerState.getSnapshot() != null && persistentServerState.getSnapshot().isRegistered);
            return stringBuilder.toString();
        }
    }

    private static final int COMMANDS_QUEUE_LOADED = 1;
    private static final int COMMAND_LIST_LOADED = 1 << 1;
    private static final int NETWORK_AVAILABLE = 1 << 2;
    private static final int HANDLING_NETWORK_REQUEST = 1 << 3;
    public final static String PERSISTENCE_SERVER_STATE_KEY = "ServerProxyCommandStore";
    private static final String PAYLOAD_JSON_KEY = "payload";
    private final DeviceCommandQueue commandsWaitingToSendQueue;
    private final DeviceNetworkCommandList currentRunningCommandsList;
    private final NetworkManager networkManager;
    private final EventBus eventBus;
    private final DevicePersistentSnapshot persistentServerState;
    private final DevicePersistentSnapshot persistentState;
    private final SSLSocketFactory sslSocketFactory;
    protected Status readyState;
    private final NetworkRequestFactoryProducer networkRequestFactoryProducer;
    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();
    private final Context context;
    private final ExecutorService commandProcessingExecutor = AppExecutors.getInstance().getScheduledExecutorService();
    private GetAliasCallback getAliasCallback;
    private GetCustomAttributesCallback getCustomAttributesCallback;
    /**
     * Counts how many failed SetAlias commands have been put back on the queue. It is only
     * incremented, and processError requeues while it is at most 2, so it allows three retries
     * over the store's lifetime.
     */
    private int counterForSetAlias;

    public ServerProxyDeviceCommandStore(Context context,
                                         NetworkManager networkManager,
                                         EventBus eventBus,
                                         NetworkRequestFactoryProducer networkRequestFactoryProducer,
                                         Persistence persistence,
                                         DevicePersistentSnapshot persistentServerState,
                                         DevicePersistentSnapshot persistentState,
                                         SSLSocketFactory sslSocketFactory) {
        this.networkManager = networkManager;
        this.eventBus = eventBus;
        this.networkRequestFactoryProducer = networkRequestFactoryProducer;
        this.persistentServerState = persistentServerState;
        this.persistentState = persistentState;
        this.readyState = new Status();
        this.context = context;
        // Each list reports through its own listener when its persisted content is loaded; the
        // field initializers have already created both listeners by the time this body runs.
        this.commandsWaitingToSendQueue = new DeviceCommandQueue(persistence, queuePersistenceLoadListener);
        this.currentRunningCommandsList = new DeviceNetworkCommandList(persistence, requestListPersistenceLoadListener);
        this.sslSocketFactory = sslSocketFactory;
        // Connectivity changes arrive as Boolean events and toggle NETWORK_AVAILABLE.
        eventBus.subscribe(networkStatusEventListener, "NetworkConnectivityListener.event.key", Boolean.class);
    }

    private PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> queuePersistenceLoadListener = new PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>>() {
        @Override
        public void onPersistedStateLoadingFinished(LinkedList<Command<Device>> state) {
            devLog.d("Queue loading finished");
            readyState.setState(COMMANDS_QUEUE_LOADED);
            processCommands();
        }
    };

    private final PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>> requestListPersistenceLoadListener =
            new PersistentSnapshotCommandStore.LoadListener<LinkedList<Command<Device>>>() {
                @Override
                public void onPersistedStateLoadingFinished(LinkedList<Command<Device>> state) {
                    devLog.d("Requests loading finished");
                    // The loaded list holds commands that were recorded as sent. They go back to
                    // the front of the queue so they are sent again before anything queued later.
                    if (state != null) {
                        addCommandsToQueueInReverseOrder(state);
                    }
                    readyState.setState(COMMAND_LIST_LOADED);
                    processCommands();
                }

                // Walking from last to first while pushing each to the top keeps the original
                // order; for example, [A, B] gives addTop(B) then addTop(A), so A is at the head
                // followed by B.
                private void addCommandsToQueueInReverseOrder(LinkedList<Command<Device>> state) {
                    for (int i = state.size() - 1; i >= 0; i--) {
                        Command<Device> command = state.get(i);
                        commandsWaitingToSendQueue.addTop(command);
                    }
                }
            };

    /**
     * One subscription per request id is made in subscribeToNetworkResponse, and both callbacks
     * look up the command by the id taken from the event key.
     */
    private final EventListener<NetworkResponse> responseEventListener = new EventListener<NetworkResponse>() {
        @Override
        public void onEvent(String eventKey, NetworkResponse eventData) {
            // The in-flight bit is cleared first so that the processCommands call at the end can
            // pass isReady.
            readyState.clearState(HANDLING_NETWORK_REQUEST);
            long requestId = NetworkManager.EventKeyBuilder.extractId(eventKey);
            Command<Device> command = currentRunningCommandsList.getAndRemove(requestId);

            ServerProxyDeviceCommandStoreUtils.processCommands(context, eventData, command, persistentState, getAliasCallback, getCustomAttributesCallback);
            devLog.d("Command completed", command, requestId);
            // A server-confirmed command is applied to the server-side snapshot, which is what
            // getSnapshot returns; the one processCommands call below starts the next command.
            persistentServerState.applyCommand(command);
            // Chains to the next queued command, since the worker sends only one per run.
            processCommands();
        }

        @Override
        public void onException(String eventKey, Exception exception) {
            readyState.clearState(HANDLING_NETWORK_REQUEST);
            long requestId = NetworkManager.EventKeyBuilder.extractId(eventKey);
            Command<Device> command = currentRunningCommandsList.getAndRemove(requestId);

            ServerProxyDeviceCommandStoreUtils.processCommandErrors(exception, command, getAliasCallback, getCustomAttributesCallback);
            devLog.e("Command failed", command, requestId);
            // Decides whether the failed command is retried; processCommands afterwards starts the
            // head of the queue, which may be this command.
            processError(exception, command);
            processCommands();
        }

        private void processError(Exception exception, Command<Device> command) {
            // A bad request is only logged; the command is dropped and not retried.
            if (exception instanceof BadRequestException) {
                log.d("Network error while executing", command, exception.getMessage());

                devLog.e(exception);
            } else if (command.getCommandTypeForError().equals("SetAlias") && counterForSetAlias <= 2) {
                commandsWaitingToSendQueue.addTop(command);
                counterForSetAlias++;
            } else if (!command.getCommandTypeForError().equals("SetAlias")) {
                commandsWaitingToSendQueue.addTop(command);
            }
        }
    };
    private final EventListener<Boolean> networkStatusEventListener = new EventListener<Boolean>() {
        @Override
        public void onEvent(String eventKey, Boolean eventData) {
            devLog.d("network connectivity: ", eventData);
            // Only a true value restarts processing. A false value blocks new workers, but a
            // request already in flight still completes through the response listener.
            if (eventData) {
                readyState.setState(NETWORK_AVAILABLE);
                processCommands();
            } else {
                readyState.clearState(NETWORK_AVAILABLE);
            }
        }

        @Override
        public void onException(String eventKey, Exception exception) {
            throw new RuntimeException("this should never happen");
        }
    };

    private void subscribeToNetworkResponse(long requestId) {
        eventBus.subscribe(responseEventListener, NetworkManager.EventKeyBuilder.getKey(requestId), NetworkResponse.class);
    }

    /**
     * Holds the same lock as setState and clearState while checking readiness. The worker runs
     * later on the executor, so sending happens outside this lock.
     */
    private synchronized void processCommands() {
        devLog.d("ready state: " + readyState);
        if (isReady()) {
            commandProcessingExecutor.execute(new CommandProcessingWorker());
        }
    }

    @Override
    public void applyCommand(Command<Device> command) {
        devLog.d(command);
        if (isInitCommand(command)) {
            processNoNetworkCommand(command);
        } else {
            commandsWaitingToSendQueue.add(command);
            readyState.setState(COMMANDS_QUEUE_LOADED | COMMAND_LIST_LOADED);
            processCommands();
        }
    }

    private boolean isInitCommand(Command<Device> command) {
        return command instanceof NoNetworkOpCommand;
    }

    /**
     * Changes the snapshot that isReady checks, so processing is retried afterwards, for example
     * once the snapshot becomes registered.
     */
    private void processNoNetworkCommand(Command<Device> command) {
        persistentServerState.applyCommand(command);
        processCommands();
    }

    @Override
    public Device getSnapshot() {
        // Returns the server-confirmed state, not persistentState, which
        // ServerProxyDeviceCommandStoreUtils updates from responses.
        return persistentServerState.getSnapshot();
    }

    protected boolean isReady() {
        return readyState.isReady();
    }

    public void setGetAliasCallback(GetAliasCallback getAliasCallback) {
        this.getAliasCallback = getAliasCallback;
    }

    public void setGetCustomAttributesCallback(GetCustomAttributesCallback getCustomAttributesCallback) {
        this.getCustomAttributesCallback = getCustomAttributesCallback;
    }

    /**
     * Handles at most one command per run; the next run is started by the response listener, by a
     * new command or event, or by the skip path below.
     */
    private class CommandProcessingWorker implements Runnable {

        @Override
        public void run() {
            // With an empty queue nothing further is scheduled until applyCommand, a load or a
            // connectivity event calls processCommands.
            if (commandsWaitingToSendQueue.isEmpty()) {
                devLog.d("No commands in the queue");
                return;
            }
            Command<Device> command = commandsWaitingToSendQueue.poll();
            if (command != null) {
                // A local-only command can sit in the queue when requests are restored from
                // persistence; it is applied without a request.
                if (command instanceof NoNetworkOpCommand) {
                    devLog.d("Don't send command to server, process locally", command);
                    ServerProxyDeviceCommandStore.this.processNoNetworkCommand(command);
                    return;
                }

                // No response will come for a command that is not sent, so processCommands is
                // called here to move on to the next one.
                if (command.alreadyAppliedToState(persistentServerState.getSnapshot())) {
                    devLog.d("Command", command, "will not change state, ignore it");
                    processCommands();
                    return;
                }

                NetworkRequest request = getNetworkRequest(command);
                try {
                    sendNetworkRequest(command, request);
                    devLog.d("Sending command", command);
                } catch (Exception e) {
                    devLog.e(e);
                    // A send failure is treated as lost connectivity. The command keeps its place
                    // at the front, nothing is in flight, and processing waits for the next
                    // connectivity event.
                    returnCommandToQueueTop(command);
                }
            }
        }

        private void returnCommandToQueueTop(Command<Device> command) {
            // Clearing NETWORK_AVAILABLE keeps isReady false until a connectivity event reports
            // true, which then resends this command.
            readyState.clearState(NETWORK_AVAILABLE | HANDLING_NETWORK_REQUEST);
            commandsWaitingToSendQueue.addTop(command);
        }

        private void sendNetworkRequest(Command<Device> command, NetworkRequest request) throws NoNetworkException {
            // The in-flight bit is set before sending so that a concurrent processCommands sees
            // the store as busy.
            readyState.setState(HANDLING_NETWORK_REQUEST);
            long requestId = networkManager.sendRequest(request, ResolutionStrategiesFactory.getDefaultResolutionStrategy(), sslSocketFactory);
            subscribeToNetworkResponse(requestId);
            // The id returned by sendRequest maps the later response back to this command; the
            // response listener removes the entry with getAndRemove.
            ServerProxyDeviceCommandStore.this.currentRunningCommandsList.add(requestId, command);
            devLog.d("Sent command", requestId, command);
        }

        private NetworkRequest getNetworkRequest(Command<Device> command) {
            // The factory is chosen for each command, so the command's type determines which
            // request is built.
            return networkRequestFactoryProducer.getNetworkRequestFactory(command).createNetworkRequest(command);
        }
    }

}
