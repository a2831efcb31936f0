/*
 * Sends text messages through the platform SmsManager and tracks each one until its sent result
 * comes back as a broadcast. send gives every message an action of the form ORIGIN_SMS_SENT:<id>,
 * registers one shared receiver for it, and stores the message in pendingMessages. The receiver
 * maps the result code to a callback on the message and drops it from the map. onRestart registers
 * the receiver again without unregistering first, so it expects onStop to have run before it.
 */
package app.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;

import app.webview.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The SMS manager/controller class. Controls all SMS functionality for the app.
 *
 */
public final class SmsCentre {

    /**
     * Static, so ids stay unique across every SmsCentre in the process: the first message gets id
     * 0, the next 1, and so on.
     */
    private static final AtomicLong    messageCounter  = new AtomicLong(0);

    /**
     * Keyed by message id. An entry lives from the end of send until the receiver handles its
     * result.
     */
    final Map<String, SmsMessage>   pendingMessages = new HashMap<String, SmsMessage>();
    final BridgeLogger               log;

    private final    Activity            activity;
    /**
     * One receiver serves all messages. It is created lazily in send and kept through onStop while
     * any message is pending.
     */
    private          BroadcastReceiver   receiver;

    SmsCentre( Activity activity ) {
        this.activity = activity;
        log           = LoggerFactory.createLogger("Origin_SMS");
    }

    static class SmsMessage {

        final   String          destination;
        final   String          body;
        final   String          id;

        SmsMessage(String dest, String body) {
            // The id is fixed at construction, so sending the same object twice reuses one id and
            // is caught by the duplicate check.
            id = Long.toString(messageCounter.getAndIncrement());
            this.destination = dest;
            this.body        = body;
        }

        /**
         * All these callbacks are empty, so a message reacts to a result only if a subclass
         * overrides them.
         */
        public void onSent()                { }
        public void onSendError(int code)   { }
        public void onGenericFailure()      { }
        public void onNoService()           { }
        public void onRadioOff()            { }
    }

    final void onStop()  {
        log.info("SmsCentre.onStop - called");
        if ( this.receiver != null ) {
            log.info("SmsCentre.onStop - unregistering receiver");
            activity.unregisterReceiver(receiver);
            // The receiver is dropped only when nothing is pending, which lets send build a fresh
            // one later. Otherwise onRestart still needs it to catch the outstanding results.
            if ( pendingMessages.isEmpty() ) {
                receiver = null;
            }
        }
    }

    final void onRestart() {
        log.info("SmsCentre.onRestart - called");
        if (receiver != null) {
            log.info("SmsCentre.onRestart - registering receiver again");

            IntentFilter  filter = new IntentFilter();

            // Only pending ids are re-added, so messages already handled are no longer matched.
            for ( Map.Entry<String, SmsMessage> m : pendingMessages.entrySet() ) {
                String id = m.getKey();
                filter.addAction("ORIGIN_SMS_SENT:" + id);
                log.verbose("still waiting on message " + id);
            }

            activity.registerReceiver(receiver, filter);
        }
    }

    public final void send(SmsMessage toSend) {
        // Example: sending the same SmsMessage twice before its result arrives finds its id
        // already mapped, and the call throws.
        if ( pendingMessages.containsKey(toSend.id) ) {
            log.error("Ignoring attempt to repost the same SMS");
            throw new IllegalStateException("Attempted to resend the same SMS message whilst still being processed");
        }

        // The id in the action makes each PendingIntent distinct even though all of them use
        // request code 0, because intent matching compares actions. With a shared action, the
        // existing PendingIntent would be reused.
        final PendingIntent    sentPI       = PendingIntent.getBroadcast(
                this.activity, 0, new Intent("ORIGIN_SMS_SENT:" + toSend.id), 0);

        IntentFilter  intentFilter = new IntentFilter();
        intentFilter.addAction("ORIGIN_SMS_SENT:" + toSend.id);

        // The receiver is built once and registered again with a new one-action filter on each
        // send, so one instance can carry several filters. onStop's unregister removes them all.
        if ( receiver == null ) {
            receiver = new BroadcastReceiver(){
                @Override
                public final void onReceive(Context context, Intent intent) {
                    log.debug("intent: " + intent.getAction());
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        for ( String key : bundle.keySet() ) {
                            Object value = bundle.get(key);
                            log.debug("  extra." + key + "=" + value);
                        }
                    }

                    String    action = intent.getAction();
                    // This is the result code the SmsManager set on the sent broadcast.
                    int        resultCode = getResultCode();

                    if ( action != null ) {
                        if ( action.startsWith("ORIGIN_SMS_SENT:") ) {
                            // Example: action ORIGIN_SMS_SENT:7 yields id 7, which is looked up in
                            // pendingMessages. An unknown id still logs the result but calls no
                            // callback.
                            String smsid = action.substring("ORIGIN_SMS_SENT:".length());
                            SmsMessage submitted = pendingMessages.get(smsid);
                            // The null-PDU case and any unrecognized code both reach onSendError
                            // with the raw code. The three named failures each get their own
                            // callback.
                            switch ( resultCode ) {
                                case Activity.RESULT_OK:
                                    log.info("SMS sent");
                                    if ( submitted != null ) {
                                        submitted.onSent();
                                    }
                                    break;
                                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                    log.info("Generic failure");
                                    if ( submitted != null ) {
                                        submitted.onGenericFailure();
                                    }
                                    break;
                                case SmsManager.RESULT_ERROR_RADIO_OFF:
                                    log.info("Radio off");
                                    if ( submitted != null ) {
                                        submitted.onRadioOff();
                                    }
                                    break;
                                case SmsManager.RESULT_ERROR_NO_SERVICE:
                                    log.info("No service");
                                    if ( submitted != null ) {
                                        submitted.onNoService();
                                    }
                                    break;
                                case SmsManager.RESULT_ERROR_NULL_PDU:
                                    log.info("Null PDU");
                                    if ( submitted != null ) {
                                        submitted.onSendError(resultCode);
                                    }
                                    break;
                                default:
                                    log.error("Unknown SENT RC: " + resultCode);
                                    if ( submitted != null ) {
                                        submitted.onSendError(resultCode);
                                    }
                                        break;
                            }

                            // Removal ends tracking, so a later onRestart no longer re-registers
                            // this id.
                            if ( submitted != null ) {
                                pendingMessages.remove(smsid);
                            }
                        }
                        else if ( action.startsWith("ORIGIN_SMS_DELIVERED:") ) {
                            // The id is extracted the same way as in the sent branch. The entry is
                            // removed whatever the code, and no message callback is invoked.
                            String smsid = action.substring("ORIGIN_SMS_DELIVERED:".length());
                            SmsMessage submitted = pendingMessages.get(smsid);
                            switch ( resultCode ) {
                                case Activity.RESULT_OK:
                                    log.info("SMS delivered");
                                    break;
                                case Activity.RESULT_CANCELED:
                                    log.info("SMS not delivered");
                                    break;
                                default:
                                    log.error("Unknown DELIVERED RC: " + resultCode);
                                    break;
                            }

                            // mark as completed
                            pendingMessages.remove(smsid);
                        }
                        else {
                            log.error("Unknown ACTION: '" + action + "'");
                        }
                    }
                }
            };
        }

        // Registration comes before sending, so the sent broadcast cannot arrive while no filter
        // matches its action.
        activity.registerReceiver(receiver, intentFilter);

        // The null arguments pass no service-centre address and no delivery intent, so only the
        // sent result is reported.
        SmsManager.getDefault().sendTextMessage(
                toSend.destination, null, toSend.body, sentPI, null);

        // The message is stored only after sendTextMessage returns, so a throwing send leaves no
        // pending entry and the same message can be sent again.
        pendingMessages.put(toSend.id, toSend);
    }
}
