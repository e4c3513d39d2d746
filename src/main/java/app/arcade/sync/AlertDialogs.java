package app.arcade.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.widget.NumberPicker;

import a3.Unit;

import e3.Function1;

import f3.Intrinsics;

import v3.AlertBuilder;

import w3.AnkoInternals;

/**
 * Builds alert dialogs and forwards every button result to the wrapped ResultCallback.
 */
public final class AlertDialogs implements ResultCallback {

  private final ResultCallback Delegate;

  public AlertDialogs(final ResultCallback cb) {
    Intrinsics.checkNotNullParameter(cb, "Delegate");
    this.Delegate = cb;
  }

  /**
   * Bit 8 of mask marks requestCode as omitted, so 0 is passed instead; marker is ignored.
   */
  public static void showMessage$default(final AlertDialogs alertDialogs, final Context context, final String message, final String title, final int requestCode, final int mask, final Object marker) {
    alertDialogs.showMessage(context, message, title, (mask & 8) != 0 ? 0 : requestCode);
  }

  /**
   * Same default rule as showMessage$default: bit 8 set means requestCode becomes 0.
   */
  public static void showSpannable$default(final AlertDialogs alertDialogs, final Context context, final SpannableStringBuilder message, final String title, final int requestCode, final int mask, final Object marker) {
    alertDialogs.showSpannable(context, message, title, (mask & 8) != 0 ? 0 : requestCode);
  }

  /**
   * Shows a three-choice picker; accept reports the chosen index as text, deny reports nothing.
   */
  public final void showTitleMessage(final Context context, final String titleMess, final int requestCode) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(titleMess, "titleMess");

    final AlertBuilder<? extends DialogInterface> alert = v3.f_2.a(context, alertDialogBuilder -> {
      Intrinsics.checkNotNullParameter(alertDialogBuilder, "$this$alert");

      alertDialogBuilder.setTitle(titleMess);

      v3.d_2.a(alertDialogBuilder, viewManager -> {
        Intrinsics.checkNotNullParameter(viewManager, "$this$customView");

        final Function1<Context, v3.n_2> function1 = v3.a_2.d.a();
        final AnkoInternals ankoInternals = AnkoInternals.INSTANCE;
        final v3.n_2 invoke = function1.invoke(ankoInternals.wrapContextIfNeeded(ankoInternals.getContext(viewManager), 0));
        final v3.n_2 layout = invoke;

        // Padding of 16 dip on every side, converted to pixels for this context.
        final int dip = v3.k_2.a(layout.getContext(), 16);
        layout.setPadding(dip, dip, dip, dip);


        final NumberPicker invoke1 = (NumberPicker) v3.b_2.Y.a().invoke(ankoInternals.wrapContextIfNeeded(ankoInternals.getContext(layout), 0));

        final NumberPicker picker = invoke1;

        ankoInternals.addView(layout, invoke1);


        final String[] strArr = {"Alle Spielhallen", "Jetzt Prüfen", "Bereits geprüft"};
        // Min and max are set before the labels, since the label array must cover every value from
        // min to max; three labels fit 0..2.
        picker.setMinValue(0);
        picker.setMaxValue(2);
        picker.setDisplayedValues(strArr);
        picker.setDescendantFocusability(393216);
        // No wrapping, so scrolling stops at the first and last choice.
        picker.setWrapSelectorWheel(false);


        final String string = layout.getResources().getString(de.jalneto.markterhebung.R.string.alert_accept);
        Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.alert_accept)");
        alertDialogBuilder.k(string, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
          Intrinsics.checkNotNullParameter(dialogInterface, "it");
          // Value is the index, so the callback gets "0", "1" or "2", never the label text.
          onResult(requestCode, true, String.valueOf(picker.getValue()));
          return Unit.INSTANCE;
        });


        final String string2 = layout.getResources().getString(de.jalneto.markterhebung.R.string.alert_denied);
        Intrinsics.checkNotNullExpressionValue(string2, "resources.getString(R.string.alert_denied)");
        // Deny closes the dialog without calling onResult.
        alertDialogBuilder.h(string2, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
          Intrinsics.checkNotNullParameter(dialogInterface, "it");
          return Unit.INSTANCE;
        });
        ankoInternals.addView(viewManager, invoke);
        return Unit.INSTANCE;
      });
      return Unit.INSTANCE;
    });
    alert.a();
  }

  /**
   * One OK button that reports true with empty text; the home icon must exist or the null check
   * throws.
   */
  public final void showMessage(final Context context, final String message, final String title, final int requestCode) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(title, "title");

    final AlertBuilder<? extends DialogInterface> alert = v3.f_2.b(context, message, title, alertDialogBuilder -> {
      Intrinsics.checkNotNullParameter(alertDialogBuilder, "$this$alert");
      final Drawable drawable = context.getDrawable(de.jalneto.markterhebung.R.drawable.home);
      Intrinsics.checkNotNull(drawable);
      Intrinsics.checkNotNullExpressionValue(drawable, "context.getDrawable(R.drawable.home)!!");
      alertDialogBuilder.setIcon(drawable);

      alertDialogBuilder.j(android.R.string.ok, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
        Intrinsics.checkNotNullParameter(dialogInterface, "it");
        onResult(requestCode, true, "");
        return Unit.INSTANCE;
      });

      alertDialogBuilder.i(false);
      return Unit.INSTANCE;
    });
    alert.a();
  }

  /**
   * Yes reports true and No reports false, both with empty text and the same requestCode.
   */
  public final void showConfirm(final Context context, final String message, final String title, final int requestCode) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(title, "title");

    final AlertBuilder<? extends DialogInterface> alert = v3.f_2.b(context, message, title, alertDialogBuilder -> {
      Intrinsics.checkNotNullParameter(alertDialogBuilder, "$this$alert");
      final Drawable drawable = context.getDrawable(de.jalneto.markterhebung.R.drawable.home);
      Intrinsics.checkNotNull(drawable);
      Intrinsics.checkNotNullExpressionValue(drawable, "context.getDrawable(R.drawable.home)!!");
      alertDialogBuilder.setIcon(drawable);

      alertDialogBuilder.j(android.R.string.yes, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
        Intrinsics.checkNotNullParameter(dialogInterface, "it");
        onResult(requestCode, true, "");
        return Unit.INSTANCE;
      });

      alertDialogBuilder.l(android.R.string.no, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
        Intrinsics.checkNotNullParameter(dialogInterface, "it");
        onResult(requestCode, false, "");
        return Unit.INSTANCE;
      });

      alertDialogBuilder.i(false);
      return Unit.INSTANCE;
    });
    alert.a();
  }

  /**
   * Same as showMessage but keeps the spans of a SpannableStringBuilder message.
   */
  public final void showSpannable(final Context context, final SpannableStringBuilder message, final String title, final int requestCode) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(title, "title");

    final AlertBuilder<? extends DialogInterface> alert = v3.f_2.b(context, message, title, alertDialogBuilder -> {
      Intrinsics.checkNotNullParameter(alertDialogBuilder, "$this$alert");
      final Drawable drawable = context.getDrawable(de.jalneto.markterhebung.R.drawable.home);
      Intrinsics.checkNotNull(drawable);
      Intrinsics.checkNotNullExpressionValue(drawable, "context.getDrawable(R.drawable.home)!!");
      alertDialogBuilder.setIcon(drawable);

      alertDialogBuilder.j(android.R.string.ok, (Function1<? super DialogInterface, Unit>) dialogInterface -> {
        Intrinsics.checkNotNullParameter(dialogInterface, "it");
        onResult(requestCode, true, "");
        return Unit.INSTANCE;
      });

      alertDialogBuilder.i(false);
      return Unit.INSTANCE;
    });

    alert.a();
  }

  @Override
  public void onResult(final int requestCode, final boolean status, final String editText) {
    Intrinsics.checkNotNullParameter(editText, "editText");
    // Results are passed on unchanged; this class keeps no state of its own.
    Delegate.onResult(requestCode, status, editText);
  }

}
