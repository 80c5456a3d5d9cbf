/*
 * Wraps one shared MQTT client. The first getInstance call builds it with a client id kept in
 * preferences, fixed connect options and a TLS socket factory made from a bundled CA certificate.
 * Callers connect with a tag, then subscribe or publish. The client's callback passes incoming
 * messages and delivery confirmations to the single subscriber and publisher set through the
 * setters. Each successful connect adds its tag to a shared set, and disconnect closes the link
 * only when the set becomes empty, so several users share one connection.
 */
package com.misanix.hellaspath.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTConnector {

    private static final String TAG = MQTTConnector.class.getSimpleName();

    /**
     * The role argument receives the MQTT topic the message arrived on, as passed in by
     * messageArrived.
     */
    public interface SubscriberCallback {
        void onMessageReceived(String role, byte[] message) ;
        void onSubscribeSucceded();
        void onSubscribeFailed();
    }

     /**
      * onMessageSend is driven by the client's deliveryComplete callback.
      */
     public interface PublisherCallback {
        void onMessageSend() ;
        void onPublishFailed();
    }

     interface ConnectionCallback {
        void connectionEstablished();
        void connectionFailed();
    }

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    static MQTTConnector instance ;

    MqttAndroidClient client = null ;
    /**
     * Only one subscriber and one publisher are held at a time; setting a new one replaces the
     * old, and while a field is null its events are only logged.
     */
    SubscriberCallback subscriber = null ;
    PublisherCallback publisher = null ;
    ConnectionCallback connectionCallback = null;
    /**
     * Tags of callers whose connect succeeded; being a set, the same tag connecting twice counts
     * once and is released by one disconnect.
     */
    HashSet<String> connections = new HashSet<>() ;

    SharedPreferences prefs ;


    private MQTTConnector(Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reusing the stored id keeps the same client identity across app restarts; a generated id
        // is saved only on first run.
        String clientId = prefs.getString("mqtt_client_id", null);
        if ( clientId == null ) {
            clientId = MqttClient.generateClientId() ;
            prefs.edit().putString("mqtt_client_id", clientId).apply() ;
        }

        client = new MqttAndroidClient(context, "ssl://mqtt.example:8883", clientId );

        mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setAutomaticReconnect(true);
        // With a clean session the broker keeps no subscriptions or queued messages for this
        // client between sessions.
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setUserName("user");
        mqttConnectOptions.setPassword("PASSWORD_PLACEHOLDER".toCharArray());
        // If the certificate cannot be read, the exception is only printed and the options keep
        // their default socket factory.
        try {
            InputStream is = context.getResources().openRawResource(R.raw.ca) ;
            mqttConnectOptions.setSocketFactory(MQTTConnector.getSingleSocketFactory(is));
        }catch(Exception ex) {
            ex.printStackTrace() ;
        }

        // The callbacks read the subscriber and publisher fields when each event fires, so later
        // setter calls take effect without registering again.
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable throwable) {
                Log.i(TAG, "connection lost") ;
            }

            @Override
            public void messageArrived(String topic, MqttMessage msg) throws Exception {
                Log.i(TAG, "topic: "+topic+ ", msg: " + new String(msg.getPayload()));
                if ( subscriber != null )
                    subscriber.onMessageReceived(topic, msg.getPayload());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                if (publisher!=null) publisher.onMessageSend();
                Log.i(TAG, "msg delivered");
            }
        });
    }

    MqttConnectOptions mqttConnectOptions ;



    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static MQTTConnector getInstance(Context context) {
        if ( instance == null ) instance = new MQTTConnector(context) ;
        return instance ;
    }

    // Builds a socket factory that trusts only the CA certificate read from the stream.
    public static SSLSocketFactory getSingleSocketFactory(InputStream caCrt) throws Exception {
        // Adding a provider that is already installed leaves the provider list unchanged.
        Security.addProvider(new BouncyCastleProvider());

        BufferedInputStream bis = new BufferedInputStream(caCrt);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        X509Certificate cert = null ;
        // Each certificate parsed from the stream replaces the previous one, so the key store
        // receives the last certificate read.
        while (bis.available() > 0) {
            cert = (X509Certificate) cf.generateCertificate(bis);
        }

        KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty in-memory key store, which must happen before entries
        // can be set.
        caKs.load(null, null);
        caKs.setCertificateEntry("cert-certificate", cert);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(caKs);

        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        // Null key managers mean no client certificate is offered; trust comes only from the key
        // store built above.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }



    /**
     * When already connected, the callback fires at once on the calling thread; otherwise it fires
     * later in onSuccess. The tag is recorded only on success, and an exception thrown by connect
     * itself is reported through connectionFailed.
     */
    public void connect(ConnectionCallback connectionCallback, String tag) {

        try {
            if ( client.isConnected() ) {
                connectionCallback.connectionEstablished() ;
                connections.add(tag) ;
            }
            else {
                client.connect(mqttConnectOptions, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken imqttToken) {
                        Log.i(TAG, "connect succeed") ;
                        connectionCallback.connectionEstablished();
                        connections.add(tag) ;
                    }

                    @Override
                    public void onFailure(IMqttToken imqttToken, Throwable throwable) {
                            Log.i(TAG, "connect failed");
                            throwable.printStackTrace() ;
                            connectionCallback.connectionFailed();
                    }
                });
            }
        } catch (Exception e) {
            connectionCallback.connectionFailed();
        }
    }


    /**
     * Subscribes at QoS 1 and reports the outcome to whichever subscriber is set when the broker
     * answers.
     */
    public void subscribeTopic(String topic) {
        try {
            client.subscribe(topic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i(TAG, "subscribed succeed");
                    if ( subscriber != null )
                        subscriber.onSubscribeSucceded() ;
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    if ( subscriber != null )
                        subscriber.onSubscribeFailed() ;
                    Log.i(TAG, "subscribed failed");
                }
            });

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a retained QoS 1 message, so the broker keeps it as the topic's last value for later
     * subscribers; the payload is encoded as UTF-8.
     */
    void publish(String payload, String topic) {
        try {
            MqttMessage msg = new MqttMessage() ;
            msg.setRetained(true);
            msg.setPayload(payload.getBytes(StandardCharsets.UTF_8));
            msg.setQos(1);
            client.publish(topic, msg);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with tags a and b connected, disconnect(a) leaves {b} and keeps the link open;
     * disconnect(b) empties the set and closes it.
     */
    void disconnect(String tag) {
        connections.remove(tag) ;

        if ( connections.isEmpty() ) {

            try {
                if (client != null && client.isConnected()) {
                    client.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace() ;
            }
        }
    }

    void setPublisherCallback(PublisherCallback cb) { publisher = cb ; }
    void setSubscriberCallback(SubscriberCallback cb) { subscriber = cb ; }
}
