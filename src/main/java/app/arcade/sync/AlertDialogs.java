/*
 * Builds and shows modal dialogs with Anko's alert builder, and reports button presses back
 * through the ResultCallback given to the constructor. Each reporting button calls onResult, which
 * forwards a request code, a status flag and a text value to that delegate. The caller tells
 * dialogs apart by the request code it supplied. showTitleMessage offers a three-entry picker and
 * reports the chosen index as text. showMessage and showSpannable have a single OK button, and
 * showConfirm reports yes as true and no as false.
 */
package app.arcade.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AlertBuilder;
import org.jetbrains.anko.AlertBuilderKt;
import org.jetbrains.anko.AndroidDialogsKt;
import org.jetbrains.anko.AnkoFactories;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko._LinearLayout;

import org.jetbrains.anko.internals.AnkoInternals;

public final class AlertDialogs implements ResultCallback {

  /**
   * Receives every result this class reports; it is set once in the constructor.
   */
  private final ResultCallback delegate;

  public AlertDialogs(final ResultCallback delegate) {
    Intrinsics.checkNotNullParameter(delegate, "delegate");
    this.delegate = delegate;
  }

  /**
   * This is a Kotlin default-argument bridge. Bit 3 of mask (value 8) marks requestCode as
   * omitted, so 0 is used instead; for example, mask 8 with requestCode 5 shows the dialog with
   * code 0.
   */
  public static void showMessage$default(final AlertDialogs alertDialogs, final Context context, final String message, final String title, final int requestCode, final int mask, final Object marker) {
    alertDialogs.showMessage(context, message, title, (mask & 8) != 0 ? 0 : requestCode);
  }

  /**
   * Applies the same mask rule as showMessage$default: when bit value 8 is set, requestCode
   * becomes 0.
   */
  public static void showSpannable$default(final AlertDialogs alertDialogs, final Context context, final SpannableStringBuilder message, final String title, final int requestCode, final int mask, final Object marker) {
    alertDialogs.showSpannable(context, message, title, (mask & 8) != 0 ? 0 : requestCode);
  }

  /**
   * Shows a titled dialog with a number picker over indices 0 to 2. Accept reports
   * onResult(requestCode, true, index as text), for example "1" for the middle entry. Deny
   * dismisses the dialog without reporting anything.
   */
  public final void showTitleMessage(final Context context, final String title, final int requestCode) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(title, "title");

    final AlertBuilder<? extends DialogInterface> alert = AndroidDialogsKt.alert(context, alertDialogBuilder -> {
      Intrinsics.checkNotNullParameter(alertDialogBuilder, "$this$alert");

      alertDialogBuilder.setTitle(title);

      // The customView block builds the layout and picker and also registers both buttons, because
      // the accept lambda needs the picker in scope to read its value.
      AlertBuilderKt.customView(alertDialogBuilder, viewManager -> {
        Intrinsics.checkNotNullParameter(viewManager, "$this$customView");

        final AnkoInternals ankoInternals = AnkoInternals.INSTANCE;
        // Anko's factory creates the vertical layout in the view manager's context. The layout is
        // attached to the dialog only at the end of this block, after the picker has been added.
        final _LinearLayout layout = AnkoFactories.INSTANCE.getVERTICAL_LAYOUT_FACTORY().invoke(ankoInternals.wrapContextIfNeeded(ankoInternals.getContext(viewManager), 0));

        // Converts 16 dp to pixels for the display density (for example, 32 px at density 2.0) and
        // applies it to all four sides.
        final int dip = DimensionsKt.dip(layout.getContext(), 16);
        layout.setPadding(dip, dip, dip, dip);


        final NumberPicker picker = AnkoFactories.INSTANCE.getNUMBER_PICKER().invoke(ankoInternals.wrapContextIfNeeded(ankoInternals.getContext(layout), 0));

        ankoInternals.addView(layout, picker);


        // The labels replace the numbers 0 to 2 on the wheel, so min and max must stay in step
        // with the array. NumberPicker needs at least max - min + 1 displayed values, here 3.
        final String[] labels = {"Alle Spielhallen", "Jetzt Prüfen", "Bereits geprüft"};
        picker.setMinValue(0);
        picker.setMaxValue(2);
        picker.setDisplayedValues(labels);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value can be scrolled but not typed.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // With wrapping off, scrolling stops at the first and last entries instead of cycling from
        // 2 back to 0.
        picker.setWrapSelectorWheel(false);


        final String acceptText = layout.getResources().getString(de.jalneto.markterhebung.R.string.alert_accept);
        Intrinsics.checkNotNullExpressionValue(acceptText, "resources.getString(R.string.alert_accept)");
        alertDialogBuilder.positiveButton(acceptText, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
          Intrinsics.checkNotNullParameter(dialogInterface, "it");
          // The picker value is read when the button is pressed, not when the dialog is built, so
          // it reflects the user's final choice.
          onResult(requestCode, true, String.valueOf(picker.getValue()));
          return Unit.INSTANCE;
        });


        final String denyText = layout.getResources().getString(de.jalneto.markterhebung.R.string.alert_denied);
        Intrinsics.checkNotNullExpressionValue(denyText, "resources.getString(R.string.alert_denied)");
        // This lambda never calls onResult, so the delegate hears nothing when the user denies.
        alertDialogBuilder.negativeButton(denyText, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
          Intrinsics.checkNotNullParameter(dialogInterface, "it");
          return Unit.INSTANCE;
        });
        // Attaching the layout last hands the finished view, picker included, to the dialog.
        ankoInternals.addView(viewManager, layout);
        return Unit.INSTANCE;
      });
      return Unit.INSTANCE;
    });
    alert.show();
  }

  /**
   * showMessage with requestCode 0, the default that showMessage$default applies.
   */
  public final void showMessage(final Context context, final String message, final String title) {
    showMessage(context, message, title, 0);
  }

  /**
   * Shows a one-button notice whose OK reports (requestCode, true, "") to the delegate. The home
   * drawable must resolve, or checkNotNull throws before the dialog is shown.
   */
  public final void showMessage(final Context context, final String message, final String title, final int requestCode) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(title, "title");

    final AlertBuilder<? extends DialogInterface> alert = AndroidDialogsKt.alert(context, message, title, alertDialogBuilder -> {
      Intrinsics.checkNotNullParameter(alertDialogBuilder, "$this$alert");
      final Drawable drawable = context.getDrawable(de.jalneto.markterhebung.R.drawable.home);
      Intrinsics.checkNotNull(drawable);
      Intrinsics.checkNotNullExpressionValue(drawable, "context.getDrawable(R.drawable.home)!!");
      alertDialogBuilder.setIcon(drawable);

      alertDialogBuilder.positiveButton(android.R.string.ok, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
        Intrinsics.checkNotNullParameter(dialogInterface, "it");
        onResult(requestCode, true, "");
        return Unit.INSTANCE;
      });

      // The dialog is not cancelable, so back presses and outside taps don't dismiss it, and OK is
      // the user's only way out.
      alertDialogBuilder.setCancelable(false);
      return Unit.INSTANCE;
    });
    alert.show();
  }

  /**
   * Yes reports status true and no reports false, both with empty text and the same requestCode,
   * so the delegate tells the answer apart by status alone. The dialog is not cancelable, so one
   * of the two buttons must be pressed.
   */
  public final void showConfirm(final Context context, final String message, final String title, final int requestCode) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(title, "title");

    final AlertBuilder<? extends DialogInterface> alert = AndroidDialogsKt.alert(context, message, title, alertDialogBuilder -> {
      Intrinsics.checkNotNullParameter(alertDialogBuilder, "$this$alert");
      final Drawable drawable = context.getDrawable(de.jalneto.markterhebung.R.drawable.home);
      Intrinsics.checkNotNull(drawable);
      Intrinsics.checkNotNullExpressionValue(drawable, "context.getDrawable(R.drawable.home)!!");
      alertDialogBuilder.setIcon(drawable);

      alertDialogBuilder.positiveButton(android.R.string.yes, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
        Intrinsics.checkNotNullParameter(dialogInterface, "it");
        onResult(requestCode, true, "");
        return Unit.INSTANCE;
      });

      alertDialogBuilder.negativeButton(android.R.string.no, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
        Intrinsics.checkNotNullParameter(dialogInterface, "it");
        onResult(requestCode, false, "");
        return Unit.INSTANCE;
      });

      alertDialogBuilder.setCancelable(false);
      return Unit.INSTANCE;
    });
    alert.show();
  }

  /**
   * showSpannable with requestCode 0, the default that showSpannable$default applies.
   */
  public final void showSpannable(final Context context, final SpannableStringBuilder message, final String title) {
    showSpannable(context, message, title, 0);
  }

  /**
   * Works like the four-argument showMessage, but takes a SpannableStringBuilder so its styling
   * spans reach the dialog's message text.
   */
  public final void showSpannable(final Context context, final SpannableStringBuilder message, final String title, final int requestCode) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(title, "title");

    final AlertBuilder<? extends DialogInterface> alert = AndroidDialogsKt.alert(context, message, title, alertDialogBuilder -> {
      Intrinsics.checkNotNullParameter(alertDialogBuilder, "$this$alert");
      final Drawable drawable = context.getDrawable(de.jalneto.markterhebung.R.drawable.home);
      Intrinsics.checkNotNull(drawable);
      Intrinsics.checkNotNullExpressionValue(drawable, "context.getDrawable(R.drawable.home)!!");
      alertDialogBuilder.setIcon(drawable);

      alertDialogBuilder.positiveButton(android.R.string.ok, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
        Intrinsics.checkNotNullParameter(dialogInterface, "it");
        onResult(requestCode, true, "");
        return Unit.INSTANCE;
      });

      alertDialogBuilder.setCancelable(false);
      return Unit.INSTANCE;
    });

    alert.show();
  }

  @Override
  public void onResult(final int requestCode, final boolean status, final String editText) {
    Intrinsics.checkNotNullParameter(editText, "editText");
    delegate.onResult(requestCode, status, editText);
  }

}
