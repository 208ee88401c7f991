/*
 * Stand-in for the auction's game server: the WebSocket API that FatwoodRequestManager talks to
 * (the app's api url setting points it at ws://localhost:38765/). It keeps users, auctions, chats
 * and balances in memory and computes every answer from what it was sent.
 *
 * Wire format (FatwoodApiRequest.RequestContainer / FatwoodApiResponse.ResponseContainer):
 *   request {"method": m, "id": id, "data": {...}}
 *   reply   {"id": id, "data": {...}} or {"id": id, "error": {"code", "message", "description"}}
 *   event   {"method": name, "data": {...}} with no id, to every open socket of the user.
 * Auction phases follow the stand-in's clock, which a test can move on with advanceClock:
 * WAIT for waitingTime seconds after creation, then PROCESS for waitingTime more, then FINISH.
 */
package com.elvelia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class AuctionServerStub {

    public static final int DEFAULT_PORT = 38765;

    // Error codes: ApiError's and CreateAuctionActivity's where one fits, else the stand-in's own.
    public static final int BAD_REQUEST = 100;
    public static final int INVALID_AUTH_TOKEN = 101;
    public static final int ACCESS_DENIED = 102;
    public static final int AUCTION_LIMIT = 108;
    public static final int WRONG_STATE = 113;
    public static final int NO_CREDITS = 114;

    /**
     * The Play Store products this server sells: productId -> credits added to the balance.
     */
    public static final Map<String, Integer> PRODUCTS;
    private static final String BEST_PRODUCT = "credits_50";

    static {
        Map<String, Integer> products = new LinkedHashMap<>();
        products.put("credits_10", 10);
        products.put("credits_50", 50);
        products.put("credits_100", 100);
        PRODUCTS = Collections.unmodifiableMap(products);
    }

    // Auction.Status, Auction.Type, User participantStatus, ChatMessage.Status, BidStatusEvent.Status
    private static final int WAIT = 1, PROCESS = 2, FINISH = 3;
    private static final int NEW = 1, MINE = 2, I_AM_IN = 3;
    private static final int PENDING = 1, ACCEPTED = 2;
    private static final int MSG_TEXT = 1, MSG_BID = 2, MSG_JOIN = 3, MSG_WIN = 5;
    private static final int BID_OK = 1, BID_BAD = 2;

    private static final int MAX_UNFINISHED_AUCTIONS = 3;
    private static final int BID_COST = 1;
    private static final int DEFAULT_LIMIT = 20;

    private final int mPort;
    private volatile Server mServer;

    private long mClockOffset;
    private long mLastId;
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mUsersByAccount = new HashMap<>();
    private final Set<String> mBarred = new HashSet<>();
    /**
     * In creation order, which is also id order.
     */
    private final Map<String, Auction> mAuctions = new LinkedHashMap<>();
    private final Set<String> mUsedPurchaseTokens = new HashSet<>();
    private final List<JsonObject> mSessionStarts = new ArrayList<>();
    /**
     * Events made while handling a request, sent after its reply.
     */
    private final List<Outgoing> mOutbox = new ArrayList<>();

    public AuctionServerStub() {
        this(DEFAULT_PORT);
    }

    public AuctionServerStub(int port) {
        mPort = port;
    }

    // ---------------------------------------------------------------- test-facing API

    /**
     * Starts listening on localhost and returns once it does. May be called again after stop();
     * the state in memory is kept.
     */
    public void start() {
        Server server = new Server(mPort);
        server.start();
        try {
            if (!server.mStarted.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("Server did not start on port " + mPort);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (server.mFailure != null) {
            throw new IllegalStateException("Cannot listen on port " + mPort, server.mFailure);
        }
        mServer = server;
    }

    /**
     * Closes every socket and stops listening.
     */
    public void stop() {
        Server server = mServer;
        mServer = null;
        if (server != null) {
            server.mNudger.shutdownNow();
            try {
                server.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Closes every socket from the server's side but keeps listening.
     */
    public void closeAllConnections() {
        Server server = mServer;
        if (server != null) {
            for (WebSocket conn : server.getConnections()) {
                conn.close();
            }
        }
    }

    /**
     * How many sockets are open now.
     */
    public int openConnections() {
        Server server = mServer;
        return server == null ? 0 : server.getConnections().size();
    }

    /**
     * Later session.start requests of this account are refused with 101.
     */
    public synchronized void barUser(String platform, String socialId) {
        mBarred.add(accountKey(platform, socialId));
    }

    /**
     * Moves the server's clock on; auctions that change phase are announced with auction.change.
     */
    public synchronized void advanceClock(long seconds) {
        mClockOffset += seconds;
        tick();
        flush();
    }

    /**
     * The data of every session.start received so far, refused ones included.
     */
    public synchronized List<JsonObject> sessionStarts() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject data : mSessionStarts) {
            copy.add(data.deepCopy());
        }
        return copy;
    }

    /**
     * The user id of an account, or null if it never started a session.
     */
    public synchronized String userId(String platform, String socialId) {
        User user = mUsersByAccount.get(accountKey(platform, socialId));
        return user != null ? user.id : null;
    }

    /**
     * The user's Profile as me.get gives it, or null for an unknown id.
     */
    public synchronized JsonObject profile(String userId) {
        User user = mUsers.get(userId);
        return user != null ? profileJson(user) : null;
    }

    /**
     * Sets the credits of a user and tells the user's sockets with user.changed.
     */
    public synchronized void setBalance(String userId, int balance) {
        User user = mUsers.get(userId);
        user.balance = balance;
        emit(user, "user.changed", userChanged(user));
        flush();
    }

    /**
     * Handles one request as if a signed-in user had sent it without a socket (userId null: only
     * session.start, which makes or finds the user). Returns the reply: {"data": ...} or
     * {"error": ...}. Events for that user go to its open sockets, if any.
     */
    public synchronized JsonObject call(String userId, String method, JsonObject data) {
        JsonObject reply = handle(userId, method, data != null ? data : new JsonObject());
        flush();
        return reply;
    }

    // ---------------------------------------------------------------- protocol

    private synchronized void receive(WebSocket conn, String text) {
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String method = str(request, "method");
        JsonElement data = request.get("data");
        JsonObject reply = handle(conn.<String>getAttachment(), method,
                data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
        if ("session.start".equals(method)) {
            // The socket belongs to the user whose session started on it, to nobody after a refusal.
            conn.setAttachment(reply.has("data") ? str(reply.getAsJsonObject("data"), "userId") : null);
        }
        reply.add("id", request.get("id"));
        conn.send(reply.toString());
        flush();
    }

    private JsonObject handle(String userId, String method, JsonObject d) {
        JsonObject reply = new JsonObject();
        try {
            tick();
            if ("session.start".equals(method)) {
                reply.add("data", startSession(d));
            } else {
                User me = userId != null ? mUsers.get(userId) : null;
                if (me == null) {
                    throw refuse(ACCESS_DENIED, "Access denied", "Start a session first");
                }
                reply.add("data", dispatch(me, String.valueOf(method), d));
            }
        } catch (Refusal r) {
            reply.add("error", r.toJson());
        } catch (RuntimeException e) {
            reply.add("error", refuse(BAD_REQUEST, "Invalid params", "Invalid request: " + e).toJson());
        }
        return reply;
    }

    private JsonObject dispatch(User me, String method, JsonObject d) {
        return switch (method) {
            case "me.get" -> profileJson(me);
            case "me.save" -> saveProfile(me, d);
            case "auction.add" -> addAuction(me, d);
            case "auction.getList" -> listAuctions(me, d);
            case "auction.get" -> auctionWithUsers(auction(str(d, "id")), me);
            case "auction.join" -> join(me, d);
            case "auction.accept" -> decide(me, d, true);
            case "auction.reject" -> decide(me, d, false);
            case "auction.bid" -> bid(me, d);
            case "message.send" -> sendMessage(me, d);
            case "message.getList" -> listMessages(me, d);
            case "googlePlay.purchase" -> purchase(me, d);
            default -> throw refuse(BAD_REQUEST, "Unknown method", "Unknown method " + method);
        };
    }

    // ---------------------------------------------------------------- sessions and profiles

    private JsonObject startSession(JsonObject d) {
        mSessionStarts.add(d.deepCopy());
        String platform = str(d, "platform");
        String socialId = str(d, "socialId");
        String key = accountKey(platform, socialId);
        if (isEmpty(socialId) || isEmpty(str(d, "accessToken")) || mBarred.contains(key)) {
            throw refuse(INVALID_AUTH_TOKEN, "Invalid auth token", "Please sign in again");
        }
        User user = mUsersByAccount.get(key);
        if (user == null) {
            user = new User(nextId(), String.valueOf(platform).toUpperCase(Locale.ROOT) + " user " + socialId);
            user.locale = str(d, "locale");
            mUsers.put(user.id, user);
            mUsersByAccount.put(key, user);
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.id);
        data.add("options", options());
        return data;
    }

    private JsonObject options() {
        JsonObject rates = new JsonObject();
        rates.addProperty("costOnlineChat", 0);
        rates.addProperty("costOfflineChat", 0);
        JsonObject languages = new JsonObject();
        languages.addProperty("en", "English");
        languages.addProperty("ru", "Русский");
        JsonArray products = new JsonArray();
        for (Map.Entry<String, Integer> product : PRODUCTS.entrySet()) {
            JsonObject p = new JsonObject();
            p.addProperty("productId", product.getKey());
            p.addProperty("title", product.getValue() + " credits");
            p.addProperty("value", product.getValue());
            p.addProperty("isBest", product.getKey().equals(BEST_PRODUCT));
            products.add(p);
        }
        JsonObject options = new JsonObject();
        options.addProperty("shareLink", "https://example.com/auction");
        options.addProperty("shareImageLink", "https://example.com/auction.png");
        options.addProperty("photosMaxCount", 5);
        options.addProperty("typingTimeout", 3000);
        options.add("rates", rates);
        options.add("availableLanguages", languages);
        options.add("products", products);
        options.addProperty("supportedLocale", "en");
        return options;
    }

    private JsonObject saveProfile(User me, JsonObject d) {
        // Fields left out stay as they are.
        if (str(d, "name") != null) me.name = str(d, "name");
        if (str(d, "about") != null) me.about = str(d, "about");
        if (str(d, "locale") != null) me.locale = str(d, "locale");
        if (str(d, "tokenGCM") != null) me.tokenGCM = str(d, "tokenGCM");
        if (has(d, "age")) me.age = d.get("age").getAsInt();
        return profileJson(me);
    }

    private JsonObject purchase(User me, JsonObject d) {
        Integer value = PRODUCTS.get(String.valueOf(str(d, "productId")));
        if (value == null) {
            throw refuse(BAD_REQUEST, "Unknown product", "This product is not sold");
        }
        String token = str(d, "token");
        if (token == null || !PlayStoreStub.wasIssued(token)) {
            throw refuse(BAD_REQUEST, "Invalid purchase", "The purchase could not be verified");
        }
        if (!mUsedPurchaseTokens.add(token)) {
            throw refuse(BAD_REQUEST, "Purchase used", "This purchase has been credited already");
        }
        me.balance += value;
        emit(me, "user.changed", userChanged(me));
        return completed();
    }

    // ---------------------------------------------------------------- auctions

    private JsonObject addAuction(User me, JsonObject d) {
        String description = str(d, "description");
        long waitingTime = has(d, "waitingTime") ? d.get("waitingTime").getAsLong() : 0;
        if (isEmpty(description) || waitingTime <= 0) {
            throw refuse(BAD_REQUEST, "Invalid params", "Fill in the description and the time");
        }
        int unfinished = 0;
        for (Auction a : mAuctions.values()) {
            if (a.owner == me && status(a) != FINISH) unfinished++;
        }
        if (unfinished >= MAX_UNFINISHED_AUCTIONS) {
            throw refuse(AUCTION_LIMIT, "Auction limit",
                    "You can't have more than " + MAX_UNFINISHED_AUCTIONS + " unfinished auctions");
        }
        long date = has(d, "date") ? d.get("date").getAsLong() : 0;
        Auction auction = new Auction(nextId(), me, description, date, now(), waitingTime);
        mAuctions.put(auction.id, auction);
        return completed();
    }

    private JsonObject listAuctions(User me, JsonObject d) {
        int type = has(d, "type") ? d.get("type").getAsInt() : 0;
        List<Auction> matching = new ArrayList<>();
        for (Auction a : mAuctions.values()) {
            boolean mine = a.owner == me;
            boolean in = a.participants.containsKey(me);
            if (type == NEW ? !mine && !in && status(a) == WAIT : type == MINE ? mine : type == I_AM_IN && in) {
                matching.add(a);
            }
        }
        JsonArray items = new JsonArray();
        for (Auction a : page(matching, a -> a.id, d, false)) {
            items.add(auctionJson(a, me));
        }
        return list(items);
    }

    private JsonObject join(User me, JsonObject d) {
        Auction a = auction(str(d, "auctionId"));
        if (a.owner == me) {
            throw refuse(ACCESS_DENIED, "Access denied", "You can't join your own auction");
        }
        if (status(a) != WAIT) {
            throw refuse(WRONG_STATE, "Wrong state", "The auction takes no more participants");
        }
        if (a.participants.containsKey(me)) {
            throw refuse(WRONG_STATE, "Wrong state", "You have joined this auction already");
        }
        a.participants.put(me, PENDING);
        addMessage(a, me, MSG_JOIN, me.name + " joined the auction");
        changed(a, me);
        return completed();
    }

    private JsonObject decide(User me, JsonObject d, boolean accept) {
        Auction a = auction(str(d, "auctionId"));
        if (a.owner != me) {
            throw refuse(ACCESS_DENIED, "Access denied", "Only the owner decides on participants");
        }
        User user = mUsers.get(String.valueOf(str(d, "userId")));
        if (user == null || !a.participants.containsKey(user)) {
            throw refuse(BAD_REQUEST, "Invalid params", "This user is not a participant");
        }
        if (status(a) != WAIT) {
            throw refuse(WRONG_STATE, "Wrong state", "Participants can be changed only while the auction waits");
        }
        if (accept) {
            a.participants.put(user, ACCEPTED);
        } else {
            a.participants.remove(user);
            JsonObject event = new JsonObject();
            event.addProperty("auctionId", a.id);
            emit(user, "participant.reject", event);
        }
        changed(a, null);
        return completed();
    }

    private JsonObject bid(User me, JsonObject d) {
        Auction a = auction(str(d, "auctionId"));
        if (status(a) != PROCESS) {
            throw refuse(WRONG_STATE, "Wrong state", "Bids are taken only while the auction is in progress");
        }
        if (!Integer.valueOf(ACCEPTED).equals(a.participants.get(me))) {
            throw refuse(ACCESS_DENIED, "Access denied", "Only accepted participants can bid");
        }
        if (a.lastBidder == me) {
            throw refuse(WRONG_STATE, "Wrong state", "Yours is the top bid already");
        }
        if (me.balance < BID_COST) {
            emit(me, "bid.status", bidStatus(a, me, BID_BAD));
            throw refuse(NO_CREDITS, "Not enough credits", "You need a credit to bid: buy some in your profile");
        }
        me.balance -= BID_COST;
        a.lastBidder = me;
        addMessage(a, me, MSG_BID, me.name + " placed a bid");
        emit(me, "bid.status", bidStatus(a, me, BID_OK));
        emit(me, "user.changed", userChanged(me));
        changed(a, me);
        return completed();
    }

    /**
     * Announces phase changes that the clock brought since the last look; a finished auction's
     * last bidder wins.
     */
    private void tick() {
        for (Auction a : mAuctions.values()) {
            int status = status(a);
            if (status != a.seenStatus) {
                a.seenStatus = status;
                if (status == FINISH && a.lastBidder != null) {
                    addMessage(a, a.lastBidder, MSG_WIN, a.lastBidder.name + " won the auction");
                }
                changed(a, null);
            }
        }
    }

    private int status(Auction a) {
        long elapsed = now() - a.created;
        return elapsed < a.waitingTime ? WAIT : elapsed < 2 * a.waitingTime ? PROCESS : FINISH;
    }

    /**
     * auction.change to the owner and participants, but the one who caused it.
     */
    private void changed(Auction a, User except) {
        JsonObject event = new JsonObject();
        event.addProperty("auctionId", a.id);
        for (User user : members(a)) {
            if (user != except) emit(user, "auction.change", event);
        }
    }

    private Auction auction(String id) {
        Auction a = id != null ? mAuctions.get(id) : null;
        if (a == null) {
            throw refuse(BAD_REQUEST, "Not found", "This auction does not exist");
        }
        return a;
    }

    private List<User> members(Auction a) {
        List<User> members = new ArrayList<>();
        members.add(a.owner);
        members.addAll(a.participants.keySet());
        return members;
    }

    // ---------------------------------------------------------------- chat

    private JsonObject sendMessage(User me, JsonObject d) {
        Auction a = auction(str(d, "auctionId"));
        if (!members(a).contains(me)) {
            throw refuse(ACCESS_DENIED, "Access denied", "Only the owner and participants can write here");
        }
        String text = str(d, "text");
        if (isEmpty(text)) {
            throw refuse(BAD_REQUEST, "Invalid params", "The message is empty");
        }
        JsonObject event = new JsonObject();
        event.add("sender", userJson(me));
        event.add("message", addMessage(a, me, MSG_TEXT, text));
        for (User user : members(a)) {
            emit(user, "message.new", event);
        }
        return completed();
    }

    private JsonObject listMessages(User me, JsonObject d) {
        Auction a = auction(str(d, "auction"));
        if (!members(a).contains(me)) {
            throw refuse(ACCESS_DENIED, "Access denied", "Only the owner and participants can read this chat");
        }
        JsonArray items = new JsonArray();
        for (JsonObject message : page(a.messages, m -> m.get("messageId").getAsString(), d, true)) {
            items.add(message);
        }
        return list(items);
    }

    private JsonObject addMessage(Auction a, User sender, int status, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("messageId", nextId());
        message.addProperty("senderId", sender.id);
        message.addProperty("auctionId", a.id);
        message.addProperty("text", text);
        message.addProperty("created", now());
        message.addProperty("status", status);
        a.messages.add(message);
        return message;
    }

    /**
     * One page of items (given oldest first), newest first: at most limit items with ids after
     * "after" (exclusive) and before "before" (exclusive, or inclusive for the chat). With only
     * "after" it is the page next to that anchor, so newer pages follow one another without gaps.
     */
    private static <T> List<T> page(List<T> ascending, Function<T, String> idOf, JsonObject d,
                                    boolean beforeIncludesAnchor) {
        Long after = has(d, "after") ? d.get("after").getAsLong() : null;
        Long before = has(d, "before") ? d.get("before").getAsLong() : null;
        int limit = has(d, "limit") ? Math.max(0, d.get("limit").getAsInt()) : DEFAULT_LIMIT;
        List<T> kept = new ArrayList<>();
        for (T item : ascending) {
            long id = Long.parseLong(idOf.apply(item));
            if ((after == null || id > after)
                    && (before == null || id < before || beforeIncludesAnchor && id == before)) {
                kept.add(item);
            }
        }
        int n = Math.min(limit, kept.size());
        List<T> result = new ArrayList<>(after != null && before == null
                ? kept.subList(0, n) : kept.subList(kept.size() - n, kept.size()));
        Collections.reverse(result);
        return result;
    }

    // ---------------------------------------------------------------- json

    private JsonObject userJson(User user) {
        // City and photo: the stand-in has neither, so they are left out.
        JsonObject o = new JsonObject();
        o.addProperty("userId", user.id);
        o.addProperty("name", user.name);
        if (user.age != null) o.addProperty("age", user.age);
        if (user.about != null) o.addProperty("about", user.about);
        return o;
    }

    private JsonObject profileJson(User user) {
        JsonObject o = userJson(user);
        o.addProperty("balance", user.balance);
        if (user.locale != null) o.addProperty("locale", user.locale);
        if (user.tokenGCM != null) o.addProperty("tokenGCM", user.tokenGCM);
        return o;
    }

    private JsonObject auctionJson(Auction a, User viewer) {
        int status = status(a);
        JsonObject o = new JsonObject();
        o.addProperty("auctionId", a.id);
        o.add("owner", userJson(a.owner));
        if (a.lastBidder != null) o.add("lastBidder", userJson(a.lastBidder));
        o.addProperty("description", a.description);
        // The end of the current phase; a finished auction keeps the end of its last one.
        o.addProperty("expired", a.created + (status == WAIT ? 1 : 2) * a.waitingTime);
        o.addProperty("date", a.date);
        o.addProperty("isLastBidder", a.lastBidder == viewer);
        o.addProperty("participantCount", a.participants.size());
        o.addProperty("auctionStatus", status);
        return o;
    }

    private JsonObject auctionWithUsers(Auction a, User viewer) {
        JsonObject o = auctionJson(a, viewer);
        JsonArray participants = new JsonArray();
        for (Map.Entry<User, Integer> participant : a.participants.entrySet()) {
            JsonObject user = userJson(participant.getKey());
            user.addProperty("participantStatus", participant.getValue());
            participants.add(user);
        }
        o.add("participants", participants);
        return o;
    }

    private JsonObject bidStatus(Auction a, User user, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("auctionId", a.id);
        o.addProperty("balance", user.balance);
        o.addProperty("status", status);
        return o;
    }

    private JsonObject userChanged(User user) {
        JsonObject o = new JsonObject();
        o.add("user", profileJson(user));
        return o;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("count", items.size());
        o.add("items", items);
        return o;
    }

    private static JsonObject completed() {
        JsonObject o = new JsonObject();
        o.addProperty("completed", true);
        return o;
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ---------------------------------------------------------------- plumbing

    private long now() {
        return System.currentTimeMillis() / 1000 + mClockOffset;
    }

    /**
     * Ids of users, auctions and messages: decimal numbers from one counter.
     */
    private String nextId() {
        return Long.toString(++mLastId);
    }

    private static String accountKey(String platform, String socialId) {
        return platform + "/" + socialId;
    }

    private void emit(User user, String method, JsonObject data) {
        JsonObject event = new JsonObject();
        event.addProperty("method", method);
        event.add("data", data);
        mOutbox.add(new Outgoing(user.id, event.toString()));
    }

    private void flush() {
        Server server = mServer;
        if (server != null) {
            for (Outgoing outgoing : mOutbox) {
                for (WebSocket conn : server.getConnections()) {
                    if (outgoing.userId.equals(conn.getAttachment()) && conn.isOpen()) {
                        conn.send(outgoing.frame);
                    }
                }
            }
        }
        mOutbox.clear();
    }

    private static Refusal refuse(int code, String message, String description) {
        return new Refusal(code, message, description);
    }

    private record Outgoing(String userId, String frame) {
    }

    private static final class Refusal extends RuntimeException {
        final int mCode;
        final String mDescription;

        Refusal(int code, String message, String description) {
            super(message);
            mCode = code;
            mDescription = description;
        }

        JsonObject toJson() {
            JsonObject error = new JsonObject();
            error.addProperty("code", mCode);
            error.addProperty("message", getMessage());
            error.addProperty("description", mDescription);
            return error;
        }
    }

    private static final class User {
        final String id;
        String name;
        Integer age;
        String about;
        String locale;
        String tokenGCM;
        int balance;

        User(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Auction {
        final String id;
        final User owner;
        final String description;
        final long date;
        final long created;
        final long waitingTime;
        /**
         * Participant -> participantStatus (PENDING or ACCEPTED), in joining order.
         */
        final Map<User, Integer> participants = new LinkedHashMap<>();
        final List<JsonObject> messages = new ArrayList<>();
        User lastBidder;
        int seenStatus = WAIT;

        Auction(String id, User owner, String description, long date, long created, long waitingTime) {
            this.id = id;
            this.owner = owner;
            this.description = description;
            this.date = date;
            this.created = created;
            this.waitingTime = waitingTime;
        }
    }

    private class Server extends WebSocketServer {
        final CountDownLatch mStarted = new CountDownLatch(1);
        volatile Exception mFailure;
        /**
         * Java-WebSocket 1.5.7 can leave a frame queued when a frame is sent from another thread
         * just as the selector thread finishes writing (doWrite then sets the interest back to
         * READ only); this asks again for the write of whatever is still queued.
         */
        final ScheduledExecutorService mNudger = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "AuctionServerStub-writer");
            thread.setDaemon(true);
            return thread;
        });

        Server(int port) {
            super(new InetSocketAddress("localhost", port));
            setReuseAddr(true);
            setConnectionLostTimeout(0);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            receive(conn, message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                // Not listening (the port is taken) or the server failed as a whole.
                mFailure = ex;
                mStarted.countDown();
            } else {
                ex.printStackTrace();
            }
        }

        @Override
        public void onStart() {
            mNudger.scheduleWithFixedDelay(this::writeQueued, 50, 50, TimeUnit.MILLISECONDS);
            mStarted.countDown();
        }

        private void writeQueued() {
            for (WebSocket conn : getConnections()) {
                try {
                    if (conn.hasBufferedData()) onWriteDemand(conn);
                } catch (RuntimeException e) {
                    // The socket is closing; its frames no longer matter.
                }
            }
        }
    }
}
