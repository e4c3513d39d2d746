/*
 * Builds the POST body that creates an arcade record through a Volley request. The constructor
 * stores the access token and the Arcade, and Volley later calls getBody to turn them into bytes.
 * The body is a form-encoded string that always starts with access_token, followed by bracketed
 * params keys whose set depends on the arcade's type. Title, address and city are URL-encoded
 * first so that characters such as & or = cannot split the body into extra fields.
 */
package app.arcade.sync;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.arcade.Arcade;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Objects;

/**
 * Webservice CREATION
 */
public final class ArcadeCreateRequest extends StringRequest {
    /**
     * These fields are kept alongside the request. The url is also passed to the superclass as the
     * POST target, and token and arcade are read only when getBody runs.
     */
    final String url;
    final String token;
    final Arcade arcade;

    /**
     * The method is fixed to POST, and the listeners receive the server's response string or the
     * Volley error.
     */
    ArcadeCreateRequest(String url, String token, Arcade arcade, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, responseListener, errorListener);
        this.url = url;
        this.token = token;
        this.arcade = arcade;

    }

    @Override
    public byte[] getBody() {

        // Every body starts with the token. If the type matches neither branch below, the token is
        // the whole body.
        String data = "access_token=" + token;

        // Each text field is URL-encoded as UTF-8, so a title such as A & B becomes A+%26+B. If
        // encoding throws, the raw value is used and the exception is logged.
        String title = "";
        try {
            title = java.net.URLEncoder.encode(arcade.getTitle(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            title = arcade.getTitle();
            Log.d("webservice", e.toString());
        }
        String address = "";
        try {
            address = java.net.URLEncoder.encode(arcade.getAddress(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            address = arcade.getAddress();
            Log.d("webservice", e.toString());
        }

        String city = "";
        try {
            city = java.net.URLEncoder.encode(arcade.getCity(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            city = arcade.getCity();
            Log.d("webservice", e.toString());
        }

        // The type string chooses the field set. Spielhalle sends type s with machines, money
        // changers, activation terminals and an optional image, while Gastro sends type g with a
        // shorter machine list only. The equals calls are made on the literal, so a null type
        // falls through both branches.
        if ("Spielhalle".equals(arcade.getType())) {

            data = data + "&tx_loewencssapi_oauth[params][type]=s";

            data = data + "&tx_loewencssapi_oauth[params][title]=" + title;

            data = data + "&tx_loewencssapi_oauth[params][address]=" + address;

            // requireNonNull makes a missing zip throw NullPointerException while the body is
            // built, instead of sending the text null.
            data = data + "&tx_loewencssapi_oauth[params][zip]=" + Objects.requireNonNull(arcade.getZip());

            data = data + "&tx_loewencssapi_oauth[params][city]=" + city;

            data = data + "&tx_loewencssapi_oauth[params][concession]=" + arcade.getConcession();

            data = data + "&tx_loewencssapi_oauth[params][latitude]=" + arcade.getLatitude();

            data = data + "&tx_loewencssapi_oauth[params][longitude]=" + arcade.getLongitude();

            data = data + "&tx_loewencssapi_oauth[params][machineNovoline]=" + arcade.getSlotNovoline();

            data = data + "&tx_loewencssapi_oauth[params][machineGauselmann]=" + arcade.getSlotGauselmann();

            data = data + "&tx_loewencssapi_oauth[params][machineBally]=" + arcade.getSlotBally();

            data = data + "&tx_loewencssapi_oauth[params][machinePsmtec]=" + arcade.getSlotPsmtec();

            data = data + "&tx_loewencssapi_oauth[params][machineSonstige]=" + arcade.getSlotOther();

            data = data + "&tx_loewencssapi_oauth[params][moneychangerHirscher]=" + arcade.getChanger1();

            data = data + "&tx_loewencssapi_oauth[params][moneychangerGewete]=" + arcade.getChanger2();

            data = data + "&tx_loewencssapi_oauth[params][moneychangerCrown]=" + arcade.getChanger3();

            data = data + "&tx_loewencssapi_oauth[params][moneychangerNovoCash]=" + arcade.getChanger4();

            data = data + "&tx_loewencssapi_oauth[params][moneychangerSonstige]=" + arcade.getChanger5();

            data = data + "&tx_loewencssapi_oauth[params][activationterminalLoewen]=" + arcade.getTerminalLoewen();

            data = data + "&tx_loewencssapi_oauth[params][activationterminalAdp]=" + arcade.getTerminalAdp();

            data = data + "&tx_loewencssapi_oauth[params][activationterminalSonstige]=" + arcade.getTerminalOther();

            //image to imageArray
            if (arcade.getImage() != null) {

                // Only the Spielhalle branch attaches an image. Its base64 text is URL-encoded, so
                // that + and / arrive as sent.
                data = data + "&tx_loewencssapi_oauth[params][images][]=image/png;charset=utf-8;base64," + android.net.Uri.encode(arcade.getImage());
            }


        } else if ("Gastro".equals(arcade.getType())) {

            data = data + "&tx_loewencssapi_oauth[params][type]=g";

            data = data + "&tx_loewencssapi_oauth[params][title]=" + title;

            data = data + "&tx_loewencssapi_oauth[params][address]=" + address;

            data = data + "&tx_loewencssapi_oauth[params][zip]=" + Objects.requireNonNull(arcade.getZip());

            data = data + "&tx_loewencssapi_oauth[params][city]=" + city;

            data = data + "&tx_loewencssapi_oauth[params][concession]=" + arcade.getConcession();

            data = data + "&tx_loewencssapi_oauth[params][latitude]=" + arcade.getLatitude();

            data = data + "&tx_loewencssapi_oauth[params][longitude]=" + arcade.getLongitude();

            data = data + "&tx_loewencssapi_oauth[params][machineNovoline]=" + arcade.getSlotNovoline();

            data = data + "&tx_loewencssapi_oauth[params][machineGauselmann]=" + arcade.getSlotGauselmann();

            data = data + "&tx_loewencssapi_oauth[params][machineBally]=" + arcade.getSlotBally();

            // In the Gastro form, the machineNovoWall key carries the value of getSlotPsmtec.
            data = data + "&tx_loewencssapi_oauth[params][machineNovoWall]=" + arcade.getSlotPsmtec();

            data = data + "&tx_loewencssapi_oauth[params][machineSonstige]=" + arcade.getSlotOther();

        }

        // The assembled string is converted to UTF-8 bytes, matching the charset used for the
        // percent-encoding above.
        Charset c = Charset.forName("UTF-8");
        return data.getBytes(c);
    }
}
