/*
 * Keeps responders keyed by the string form of a handle: answer handlers for replies to asks, and
 * command handlers for incoming commands. It also keeps a public table of pending requests.
 * handleAnswer picks a responder from a reply's _answer or _command field and runs it.
 * expireRequests drops timed-out requests together with their answer handlers, and closes the
 * current progress dialog when the expired key is the one the parser expects.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class CallbackRegistry {
    private Hashtable answerHandlers = new Hashtable();
    private Hashtable commandHandlers = new Hashtable();
    /**
     * Values are read back as AmpMessage by expireRequests, so only that type may be stored here.
     */
    public Hashtable requests = new Hashtable();

    /**
     * A request expires once its timestamp is earlier than the current time, so timestamp is
     * compared as a deadline.
     */
    public final void expireRequests(PacketParser parser) {

        long now = System.currentTimeMillis();

        for (Enumeration enumeration = requests.keys(); enumeration.hasMoreElements(); ) {
            Object key = enumeration.nextElement();
            AmpMessage request = (AmpMessage)requests.get(key);
            if (request.timestamp < now) {
                System.out.println(request.toString() + " ---timeout");
                answerHandlers.remove(key);
                requests.remove(key);

                // Clear existing dialog if needed.
                if( key.equals(parser.expectedKey) ) {
                    if( ProgressScreen.currentDialog!=null ) {
                        ProgressScreen.currentDialog.close();
                    }
                }

            }
        }
    }

    /**
     * Keys are stored by their string form; a null responder removes the handler.
     */
    public final void registerCommandHandler(Object key, Responder closure) {
        if( closure != null ) {
            commandHandlers.put(key.toString(), closure);
        }
        else {
            commandHandlers.remove(key.toString());
        }
    }

    public final void registerAnswerHandler(Object key, Responder closure) {
        if( closure != null ) {
            answerHandlers.put(key.toString(), closure);
        }
        else {
            answerHandlers.remove(key.toString());
        }

    }

    /**
     * Only removes the answer handler registered for the message's _ask handle. A message without
     * _ask is ignored.
     */
    public final void handleAsk(AmpMessage message) {
        Object askHandle = message.get("_ask");

        if( askHandle == null ) {
            return;
        }

        try
        {
            answerHandlers.remove(askHandle.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void handleAnswer(AmpMessage response) {
        Object askedName = response.get("_answer");
        if (askedName != null) {
            // The name arrives as raw bytes and is turned into a String so it matches the string
            // keys used at registration.
            askedName = new String((byte[]) askedName);
        }
        Responder c = null;

        System.out.println("AMPProcessor.run: " + response.toString());

        // An error reply without a name matches no handler.
        if (askedName != null || response.containsKey("_error")) {
            if (askedName != null) {
                c = (Responder) (answerHandlers.get(askedName));
                answerHandlers.remove(askedName);
            }
        }
        else if (response.containsKey("_ask")) {
            // A message with _ask but neither _answer nor _error is an incoming command. Its
            // handler stays registered, unlike an answer handler.
            String command = new String((byte[]) response.get("_command"));
            c = (Responder) (commandHandlers.get(command));
        }
        else
            System.out.println("WARN: -2");


        if( c != null)
        {
            // The responder gets the response and is prepared before it runs; answer handlers are
            // removed first so they run only once.
            c.message = response;
            c.prepare();
            c.run();
        }

    }


}
