/*
 * Builds the POST body that updates an existing arcade through a Volley request. The constructor
 * stores the token and the Arcade, and Volley calls getBody to serialize them. Unlike creation,
 * the body carries no title, address, zip, city, type or coordinates. It sends only the
 * concession, a closed flag, the machine, money changer and terminal counts and an optional image,
 * under the same params key names.
 */
package app.arcade.sync;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.arcade.Arcade;

import java.nio.charset.StandardCharsets;

/**
 * Webservice Update
 */
public final class ArcadeUpdateRequest extends StringRequest {
    final String url;
    final String token;
    final Arcade arcade;

    /**
     * The url goes to the superclass as the POST target, and the listeners get the response string
     * or the Volley error.
     */
    ArcadeUpdateRequest(String url, String token, Arcade arcade, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, responseListener, errorListener);
        this.url = url;
        this.token = token;
        this.arcade = arcade;

    }

    @Override
    public byte[] getBody() {

        // The closed flag is written as the fixed value 0 on every update, whatever the Arcade
        // holds.
        String data = "access_token=" + token + "&tx_loewencssapi_oauth[params][concession]=" + arcade.getConcession() + "&tx_loewencssapi_oauth[params][closed]=0";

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

            // The empty brackets add one entry to an images array. The image text follows a fixed
            // PNG base64 prefix, URL-encoded so that + and / arrive as sent. With no image the key
            // is left out.
            data = data + "&tx_loewencssapi_oauth[params][images][]=image/png;charset=utf-8;base64," + android.net.Uri.encode(arcade.getImage());
        }

        // The body is sent as UTF-8 bytes, the same charset used when the image text was
        // percent-encoded.
        return data.getBytes(StandardCharsets.UTF_8);
    }
}
