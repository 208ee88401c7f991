package com.calredor.framework.greenwood.api.fatwood;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.IApiListener;
import com.calredor.framework.greenwood.api.IApiRequest;
import com.calredor.framework.greenwood.api.IRequestManager;
import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;
import com.calredor.framework.greenwood.authorization.AuthorizationActivity;
import com.calredor.framework.greenwood.authorization.AuthorizationHelper;
import com.calredor.framework.greenwood.utils.BackgroundThread;
import com.calredor.framework.greenwood.utils.Debug;
import com.calredor.framework.greenwood.utils.JsonUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Этот класс взаимодействует с сервером посредствам вебсокетов. Брадкастит о смене состояния коннекта
 */
public class FatwoodRequestManager implements IRequestManager {

    //LOG
    private static final String LOG_TAG = "RequestManager:: ";


    //Local Broadcast Intents

    public static final String USER_IS_NOT_REGISTERED_ACTION = "action_wait_turn";
    /**
     * Sent on every connection state change. The CONNECTION_ESTABLISHED extra is true after a
     * successful session request and false when a send pass finds no socket.
     */
    public static final String CONNECTION_CHANGED_ACTION = "com.calredor.framework.api.fatwood.CONNECTION_CHANGED";
    public static final String CONNECTION_ESTABLISHED = "com.calredor.framework.api.fatwood.CONNECTION_ESTABLISHED";
    /**
     * Base of the reconnect backoff. Attempt n waits 2^n seconds: 2, 4, 8, 16. The counter resets
     * only when a session succeeds.
     */
    public static final int MIN_RECONNECT_DELAY_SEC = 2;

    //Data
    private final FatwoodEventManager mEventManager;
    private final AuthorizationHelper mAuthorizationHelper;
    /**
     * Pending requests, keyed by id. A request moves to mSentRequests when it is written to the
     * socket, and leaves that map when a reply with its id arrives.
     */
    private final ConcurrentHashMap<String, IApiRequest> mPendingRequests;
    private final ConcurrentHashMap<String, IApiRequest> mSentRequests;

    //Web Sockets
    private WebSocket mWebSocket;
    private final String mApiUrl;

    //Flags
    private AtomicBoolean mConnectionEverBeenEstablished = new AtomicBoolean(false);

    /**
     * Static, so every instance in the process shares this counter and mIsAuthInProgress.
     */
    private static AtomicInteger mReconnectCounter = new AtomicInteger(0);
    /**
     * Set from the start of connect() until the session request ends or is handed to
     * authorization. While it is set, connect() refuses a second attempt and reconnect() does
     * nothing.
     */
    private static AtomicBoolean mIsAuthInProgress = new AtomicBoolean(false);

    private Timer mTimer;

    /**
     * Any close, with or without an exception, schedules a reconnect unless this callback was
     * detached first.
     */
    private CompletedCallback mClosedCallback = new CompletedCallback() {
        @Override
        public void onCompleted(Exception aE) {
            Debug.error(LOG_TAG, "Connection closed", aE);
            reconnect();
        }
    };
    private WebSocket.StringCallback mStringCallback = new WebSocket.StringCallback() {
        @Override
        public void onStringAvailable(String aMessage) {
            Debug.log(LOG_TAG, "Response <<<\n" + aMessage);
            processResponseWrapper(aMessage);
        }
    };
    private final Context mContext;
    /**
     * More than 10 unanswered requests above the last low point, with no drop for longer than
     * FATWOOD_TIMEOUT, forces a reconnect.
     */
    private static final int SENT_REQUESTS_LIMIT = 10;
    private int mLastDecreasedSentRequestsCount;
    private long mLastDecreasedSentRequestTime;
    /**
     * Milliseconds, so 10 seconds.
     */
    private static final long FATWOOD_TIMEOUT = 10000;

    /**
     * The "Authorize" receiver registered here restarts the session on every such local broadcast.
     * It is not unregistered anywhere in this class.
     */
    public FatwoodRequestManager(Context context, FatwoodEventManager eventManager, AuthorizationHelper helper, String url) {
        mContext = context;

        mEventManager = eventManager;
        mAuthorizationHelper = helper;

        mPendingRequests = new ConcurrentHashMap<>();
        mSentRequests = new ConcurrentHashMap<>();

        mApiUrl = url;

        //Установка авторизации слушает общий брадкаст
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //Просто перелогиниваемся
                intent.getBooleanExtra(AuthorizationActivity.ARG_LOGIN, false);
                connect();
            }
        }, new IntentFilter(AuthorizationActivity.LOCAL_ACTION_AUTHORIZE));
    }

    /**
     * A frame with an id is a reply and is routed to the matching sent request. A frame with no id
     * but with data is a server event, dispatched by method. Parse errors are logged and the frame
     * is dropped.
     */
    private void processResponseWrapper(String aMessage) {
        try {
            FatwoodApiResponse.ResponseContainer container = JsonUtils.fromJson(aMessage, FatwoodApiResponse.ResponseContainer.class);
            if(container.id != null) {
                synchronized (mSentRequests) {
                    // request is null when no sent request has this id, for example after a
                    // reconnect has re-keyed it with resetId.
                    IApiRequest request = mSentRequests.get(container.id);
                    FatwoodApiResponse.processResponse(request, container);
                    mSentRequests.remove(container.id);
                }
            } else if(container.data != null) {
                mEventManager.processEvent(container.method, container.data.toString());
            } else {
                Debug.error(LOG_TAG, "Event with empty data");
            }
        } catch(Exception ex) {
            Debug.error(LOG_TAG, ex);
        }
    }


    /**
     * The request is queued before any send attempt, so it waits in mPendingRequests until a pass
     * finds a socket.
     */
    @Override
    public void addRequest(IApiRequest request) {
        //Сначала кладем в очередь неотпраленных запросов, потом пытаемся отправить
        mPendingRequests.put(request.getId(), request);
        sendRequests();
    }

    /**
     * Runs on a background thread, one pass per call. Standalone requests go first. Then, while
     * auth is in progress, a single authorization request is sent; otherwise every pending request
     * is sent. The growth check runs last. With no socket, the pass calls connect() instead.
     */
    private void sendRequests() {
        new BackgroundThread() {
            @Override
            public void execute() {
                // Only one send pass runs at a time under this lock.
                synchronized (mPendingRequests) {
                    Debug.log(LOG_TAG, "try send requests");
                    boolean isAuthInProgress = mIsAuthInProgress.get();
                    //Все стендэлоны отправляем вне очереди

                    sendStandAloneRequests();

                    if(mPendingRequests.size() > 0 && mWebSocket != null) {
                        // During auth, one authorization request goes out per pass. The rest stay
                        // queued until the session succeeds and calls sendRequests again.
                        if(isAuthInProgress) {
                            //Находим и отправляем в первую очередь запросы по авторизации
                            Map.Entry<String, IApiRequest> entry = getAuthorizationPendingEntry();
                            if(entry != null) {
                                sendPendingRequestWithKey(entry.getKey());
                            }
                        } else {
                            // Removing entries from a ConcurrentHashMap while iterating it is
                            // allowed. Entries added meanwhile may or may not be visited.
                            for(Map.Entry<String, IApiRequest> entry : mPendingRequests.entrySet()) {
                                sendPendingRequestWithKey(entry.getKey());
                            }
                        }
                        if(sentQueueIsGrowing()) {
                            // The unanswered requests go back to pending with new ids, to be sent
                            // again once the reconnect's session succeeds.
                            processUndeliveredRequests();
                            reconnect();
                        }
                    } else if(!isConnected()) {
                        // While auth is in progress, the "not connected" broadcast is not sent.
                        if(!isAuthInProgress) sendConnectionEstablishedBroadcast(false);
                        connect();
                    }
                }
            }
        };
    }

    /**
     * Standalone requests are sent regardless of auth state. If there is no socket, one is opened
     * for them.
     */
    private void sendStandAloneRequests() {
        for(Map.Entry<String, IApiRequest> entry : mPendingRequests.entrySet()) {
            if(entry.getValue().getAuthType().isStandalone()) {
                sendPendingStandaloneRequestWithKey(entry.getKey());
            }
        }
    }

    //Надо, чтобы мы отслеживали превышение границ очереди. Условие простое:
    //Если меньше, то переустанавливаем число запросов, и указатель на время
    //Если больше, то проверяем период. Если очередь выросла больше лимита и с последнего уменьшения
    //прошло больше FATWOOD_TIMEOUT, то нужен реконнект
    private boolean sentQueueIsGrowing() {
        // Example: low point 3, now 15 gives dx 12 > 10. If the last drop was more than 10 s ago,
        // reconnect. An unchanged size leaves both the baseline and its time as they are.
        int sentQSize = mSentRequests.size(), dx = sentQSize - mLastDecreasedSentRequestsCount;
        // A drop moves the baseline down and restarts the clock.
        if(dx < 0) {
            mLastDecreasedSentRequestsCount = sentQSize;
            mLastDecreasedSentRequestTime = System.currentTimeMillis();
        } else if(dx > 0) {
            //Значит кол-во увеличилось, теперь проверка по времени
            if(dx > SENT_REQUESTS_LIMIT
                    && System.currentTimeMillis() - mLastDecreasedSentRequestTime > FATWOOD_TIMEOUT) {
                Debug.log(LOG_TAG, "need to reconnect, sent requests queue is growing too fast");
                return true;
            }
        }
        return false;
    }

    /**
     * With no socket, this opens one without the session request and keeps it as mWebSocket for
     * later sends. If another socket was adopted meanwhile, the new one is closed and that one is used.
     */
    private void sendPendingStandaloneRequestWithKey(final String key) {
        if(mWebSocket != null) {
            sendPendingRequestWithKey(key);
        } else {
            AsyncHttpClient.getDefaultInstance().websocket(mApiUrl, null,
                    new AsyncHttpClient.WebSocketConnectCallback() {
                        @Override
                        public void onCompleted(Exception aE, WebSocket webSocket) {
                            Debug.log(LOG_TAG, "try send standalone");
                            if(aE == null && webSocket != null) {
                                if(mWebSocket == null) {
                                    webSocket.setStringCallback(mStringCallback);
                                    webSocket.setClosedCallback(mClosedCallback);
                                    mWebSocket = webSocket;
                                } else {
                                    webSocket.close();
                                }
                                sendPendingRequestWithKey(key);
                            } else {
                                Debug.error(LOG_TAG, aE);
                            }
                        }
                    });
        }
    }

    /**
     * A send exception is only logged. The request still moves to mSentRequests and leaves
     * pending, so it waits for a reply or a requeue after reconnect. A key that is no longer
     * pending is simply removed.
     */
    private void sendPendingRequestWithKey(String key) {
        if(key != null) {
            IApiRequest requestToSend = mPendingRequests.get(key);
            //Если этого ключа нет в очереди, просто убираем его
            if(requestToSend != null) {
                // Kept before the send: the reply can come back before send() returns.
                mSentRequests.put(key, requestToSend);
                try {
                    String requestRaw = requestToSend.toString();
                    Debug.log(LOG_TAG, "Request >>>\n" + requestRaw);
                    // mWebSocket is not null-checked here; every caller checks it first.
                    mWebSocket.send(requestRaw);
                } catch(Exception ex) {
                    Debug.error(LOG_TAG, "send error", ex);
                }
            }
            mPendingRequests.remove(key);
        }
    }

    @Override
    public void connect() {
        connect(null);
    }

    /**
     * Claims mIsAuthInProgress, or fails at once if it is already held. If isAuthorized(), it
     * opens a socket, swaps it in and runs the session request; otherwise it hands off to
     * authorization.
     */
    public void connect(final ConnectedListener listener) {
        // getAndSet checks and claims in one step, so two concurrent calls cannot both open
        // sockets.
        if(mIsAuthInProgress.getAndSet(true)) {
            Debug.log(LOG_TAG, "auth in progress");
            if(listener != null) {
                listener.sendError(null);
            }
        } else {
            if(mAuthorizationHelper.isAuthorized()) {
                AsyncHttpClient.getDefaultInstance().websocket(mApiUrl, null,
                        new AsyncHttpClient.WebSocketConnectCallback() {
                    @Override
                    public void onCompleted(Exception aE, WebSocket webSocket) {
                        Debug.log(LOG_TAG, "try connect");
                        if(aE == null && webSocket != null) {
                            webSocket.setStringCallback(mStringCallback);
                            webSocket.setClosedCallback(mClosedCallback);
                            // The old socket's callbacks are detached before it is closed and
                            // replaced, so its close does not trigger reconnect() and it delivers
                            // no further frames.
                            if(mWebSocket != null) {
                                mWebSocket.setStringCallback(null);
                                mWebSocket.setClosedCallback(null);
                                mWebSocket.close();
                            }
                            mWebSocket = webSocket;
                            final FatwoodApiRequest request = mAuthorizationHelper.getSessionRequest();
                            if(request != null){
                                request.setListener(new IApiListener<FatwoodApiResponse>() {
                                    @Override
                                    public void onSuccess(FatwoodApiResponse response) {
                                        if(listener != null) {
                                            listener.sendConnected(response);
                                        }
                                        //Ошибок не обнаружено
                                        mReconnectCounter.set(0);
                                            // Must be cleared before sendRequests below; otherwise
                                            // that pass would send only authorization requests.
                                            mIsAuthInProgress.set(false);

                                        sendConnectionEstablishedBroadcast(true);
                                            mConnectionEverBeenEstablished.set(true);
                                        //Это подключение сброшено, поэтому все устаревшие запросы перекладываем в рабочую очередь
                                        processUndeliveredRequests();
                                        // After the requeue, so that requests the listeners send
                                        // now are not taken for undelivered ones and sent twice.
                                        mAuthorizationHelper.onAuthorized();
                                        //Теперь отправляем все
                                        sendRequests();
                                    }

                                    @Override
                                    public void onError(ApiError error) {
                                        //Нужно выяснить тип ошибки и позволит ли нам запрос не брать реконнект на себя
                                        if(listener != null) {
                                            listener.sendError(error);
                                        }
                                        // error.getCode() is unboxed here.
                                        switch(error.getCode()) {
                                            // startAuthorization clears the in-progress flag and
                                            // delegates to AuthorizationHelper. No reconnect is
                                            // scheduled on this path, and the refused platform is
                                            // reset first so that the sign-in screen waits for a tap.
                                            case ApiError.INVALID_AUTH_TOKEN:
                                                //Начинаем авторизоваться
                                                mAuthorizationHelper.cleanTokenAfterAuthError();
                                                startAuthorization();
                                                break;
                                            // The flag is cleared first because reconnect() does
                                            // nothing while it is set.
                                            default:
                                                //Мы все равно начнем заново.
                                                mIsAuthInProgress.set(false);
                                                //Нельзя начать заново - делаем сброс токена
                                                if(request.isReconnectAllowedOnError(error)) {
                                                    Debug.error(LOG_TAG, "reconnect blocked by request(based on error)");
                                                    reconnect();
                                                } else {
                                                    mAuthorizationHelper.cleanTokenAfterAuthError();
                                                }
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onEnd() {

                                    }
                                }).exec();
                            } else {
                                // There is no session request to send, so authorization starts.
                                // The new socket stays as mWebSocket.
                                if(listener != null) {
                                    listener.sendError(null);
                                }
                                startAuthorization();
                            }
                        } else {
                            // The flag is cleared before reconnect() for the same reason as in
                            // onError.
                            Debug.error(LOG_TAG, aE);
                            if(listener != null) {
                                listener.sendError(null);
                            }
                            mIsAuthInProgress.set(false);
                            reconnect();
                        }
                    }
                });
            } else {
                // Not authorized: no socket is opened, and the work passes to AuthorizationHelper.
                if(listener != null) {
                    listener.sendError(null);
                }
                startAuthorization();
            }
        }
    }

    /**
     * Called after a successful session, and before a reconnect forced by the growing sent queue.
     * Every request still awaiting a reply gets a new id and goes back to pending, so replies to
     * the old ids no longer match.
     */
    private void processUndeliveredRequests() {
        //Поскольку по закрытии сокета, остались в отправке все запросы, возвращаем их в очередь на отправку
        Debug.log(LOG_TAG, "Resending undelivered requests");
        for(Map.Entry<String, IApiRequest> entry : mSentRequests.entrySet()) {
            IApiRequest request = entry.getValue();
            request.resetId();
            mPendingRequests.put(request.getId(), request);
        }

        mSentRequests.clear();
        //Сбрасываем счетчики для sentQueueIsGrowing(), иначе после реконнекта он сразу решит,
        //что очередь растет, и снова начнет реконнектиться
        mLastDecreasedSentRequestsCount = mSentRequests.size();
        mLastDecreasedSentRequestTime = System.currentTimeMillis();
    }

    private void sendConnectionEstablishedBroadcast(boolean established) {
        //Сообщим, что у нас тут событие произошло
        Intent intent = new Intent(CONNECTION_CHANGED_ACTION);
        intent.putExtra(CONNECTION_ESTABLISHED, established);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Clears the flag before handing off, so a later connect(), for example from the "Authorize"
     * receiver, can start.
     */
    private void startAuthorization() {
        Debug.error(LOG_TAG, "Start authorization");
        mIsAuthInProgress.set(false);
        mAuthorizationHelper.startAuthorization();
    }

    /**
     * Skipped entirely while auth is in progress. Example: the third attempt waits 2^3 = 8 s. From
     * the 31st attempt on, the (int) cast saturates at Integer.MAX_VALUE seconds.
     */
    private void reconnect() {
        //Экспоненциально возрастающая задержка перед повторным подключением
        if(!mIsAuthInProgress.get()) {
            // Closing the socket without its callbacks drops it and makes isConnected() false.
            killConnection(true);
            int cnt = mReconnectCounter.incrementAndGet(),
                    delaySec = (int) Math.pow(MIN_RECONNECT_DELAY_SEC, cnt);
            Debug.error(LOG_TAG, "connect error. Try reconnect #"
                    + cnt
                    + " with delay=" + delaySec + " sec");
            // At most one reconnect is scheduled: a new schedule cancels the previous timer.
            if(mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.schedule(new ReconnectTask(), delaySec * 1000L);
        }
    }

    /**
     * True as soon as any socket is adopted, before and regardless of a successful session
     * request.
     */
    public boolean isConnected() {
        return mWebSocket != null;
    }

    public void logout() {
        clearState();
    }

    /**
     * Order: queues are emptied, then the flag is reset, then the socket is closed with its
     * callbacks removed so the close does not schedule a reconnect.
     */
    private void clearState() {
        // 1. Request storages
        mPendingRequests.clear();
        mSentRequests.clear();

        // 2. User connection session state
        mConnectionEverBeenEstablished.set(false);

        // 3. Real connection destruction
        killConnection(true);
    }

    public void killConnection() {
        killConnection(false);
    }

    /**
     * Without removeCallbacks, the close callback still fires and reconnect() schedules a new
     * connection.
     */
    public void killConnection(boolean removeCallbacks) {
        if(mWebSocket != null) {
            if(removeCallbacks) {
                mWebSocket.setStringCallback(null);
                mWebSocket.setClosedCallback(null);
            }
            mWebSocket.close();
        }
        mWebSocket = null;
    }

    /**
     * ConcurrentHashMap iteration order is unspecified, so with several authorization requests any
     * one of them may be returned.
     */
    public Map.Entry<String, IApiRequest> getAuthorizationPendingEntry() {
        Iterator<Map.Entry<String, IApiRequest>> iterator = mPendingRequests.entrySet().iterator();
        Map.Entry<String, IApiRequest> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if(entry.getValue().getAuthType().isAuthorization()) return entry;
        }
        return null;
    }

    //Небольшие обвязки
    public boolean isConnectionEverBeenEstablished() {
        return mConnectionEverBeenEstablished.get();
    }

    public Context getContext() {
        return mContext;
    }

    public FatwoodEventManager getEventManager() {
        return mEventManager;
    }

    /**
     * Returns null unless the Application implements IHolder.
     */
    public static FatwoodRequestManager obtainRequestManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        if(applicationContext instanceof IHolder) {
            return ((IHolder)applicationContext).getManager();
        }
        return null;
    }

    /**
     * Results are posted as messages, so onConnected and onError run on the looper of the thread
     * that created this Handler. Create it on a thread that has a Looper.
     */
    public abstract static class ConnectedListener extends Handler {
        private static final int CONNECTED = 1;
        private static final int FAILED = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECTED:
                    onConnected((FatwoodApiResponse) msg.obj);
                    break;
                case FAILED:
                    // obj may be null: several connect() paths send FAILED without an ApiError.
                    onError((ApiError) msg.obj);
                    break;
            }
        }

        private void sendConnected(FatwoodApiResponse response) {
            Message msg = new Message();
            msg.what = CONNECTED;
            msg.obj = response;
            this.sendMessage(msg);
        }

        private void sendError(ApiError error) {
            Message msg = new Message();
            msg.what = FAILED;
            msg.obj = error;
            this.sendMessage(msg);
        }

        public abstract void onConnected(FatwoodApiResponse response);
        public abstract void onError(ApiError error);
    }

    //Application, который хранит менеджер запросов

    public interface IHolder {
        public FatwoodRequestManager getManager();
    }

    /**
     * Runs on the Timer thread. connect() only starts asynchronous work, so the thread is not
     * held.
     */
    private class ReconnectTask extends TimerTask {
        @Override
        public void run() {
            connect();
        }
    }
}
