/*
 * Lets the user pick a concession number from 1 to 20 for one arcade and then moves on to the
 * outside screen. For the new arcade the picked value is stored at once. For a listed arcade, an
 * unchanged value moves on directly, while a changed one opens a confirmation dialog through
 * AlertDialogs. onResult stores the value and navigates only when that dialog, matched by
 * requestCode, is confirmed. Each navigation forwards isNewArcade or position so the next screen
 * finds the same arcade.
 */
package de.jalneto.markterhebung.ui.fragments.ixvemex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.shawnlin.numberpicker.NumberPicker;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ui.RequestCallback;
import app.ui.FragmentUtilsKt;

import app.arcade.Arcade;
import app.arcade.ArcadeRepository;
import app.arcade.sync.AlertDialogs;
import app.arcade.sync.ResultCallback;

import app.views.ViewIds;

import de.jalneto.markterhebung.R;

import androidx.core.os.BundleKt;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConcessionFragment extends Fragment implements RequestCallback, ResultCallback {
    /**
     * Built in onViewCreated with this fragment as the callback, so confirm answers arrive in
     * onResult.
     */
    private AlertDialogs dialogHelper;
    private boolean isNewArcade;
    private NavController navController;
    /**
     * Assigned for both kinds of arcade. For the new arcade it is 0 from the missing argument and
     * is not used to store anything.
     */
    private Integer position;
    /**
     * The bundle passed with the latest navigation, holding either isNewArcade or position.
     */
    private Bundle resultArgs;
    public Map<Integer, View> viewCache = new LinkedHashMap();
    private final Lazy titleLazy;
    /**
     * Tags the confirm dialog so onResult can tell its answer from other results; fixed at 1.
     */
    private final int requestCode;

    public ConcessionFragment() {
        // lazily reads the "title" argument, empty when missing
        final class TitleLambda extends Lambda<String> implements Function0<String> {
            TitleLambda() {
                super(0);
            }

            @Override
            public final String invoke() {
                String string;
                Bundle arguments = ConcessionFragment.this.getArguments();
                return (arguments == null || (string = arguments.getString("title")) == null) ? "" : string;
            }
        }
        titleLazy = LazyKt.lazy(new TitleLambda());
        requestCode = 1;
    }

    private final String getTitle() {
        return (String) this.titleLazy.getValue();
    }

    private final void setupToolbar() {
        String title = getTitle();
        Intrinsics.checkNotNullExpressionValue(title, "title");
        // A controller not yet assigned in onViewCreated throws here instead of reaching
        // setupActionBar.
        NavController navController = this.navController;
        if (navController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navController");
            navController = null;
        }
        FragmentUtilsKt.setupActionBar(this, title, false, false, navController);
    }

    /**
     * There are three outcomes. The new arcade stores the picker value and navigates. A listed
     * arcade whose stored value equals the picker navigates without writing. Any other value shows
     * the dialog and stores nothing yet. For example, stored 5 with picker 5 moves on, while
     * picker 7 waits for onResult.
     */
    private static final void onConfirmClick(ConcessionFragment this$0, View view) {
        NavController navController;
        NavController navController2;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.isNewArcade) {
            ArcadeRepository arcadeRepository = ArcadeRepository.INSTANCE;
            // No confirmation is asked for the new arcade; its concession is overwritten with
            // whatever the picker shows.
            arcadeRepository.getNewArcade().setConcession(((NumberPicker) this$0.getCachedView(ViewIds.concessionPicker)).getValue());
            Log.d("concession", String.valueOf(arcadeRepository.getNewArcade().getConcession()));
            this$0.resultArgs = BundleKt.bundleOf(TuplesKt.to("isNewArcade", Boolean.TRUE));
            NavController navController3 = this$0.navController;
            if (navController3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("navController");
                navController2 = null;
            } else {
                navController2 = navController3;
            }
            navController2.navigate(R.id.action_concessionFragment_to_outsideFragment, this$0.resultArgs);
            return;
        }
        int value = ((NumberPicker) this$0.getCachedView(ViewIds.concessionPicker)).getValue();
        ArcadeRepository arcadeRepository2 = ArcadeRepository.INSTANCE;
        List<Arcade> ixvemex = arcadeRepository2.getIxvemex();
        Integer num = this$0.position;
        Intrinsics.checkNotNull(num);
        if (value != ixvemex.get(num.intValue()).getConcession()) {
            // a changed concession number needs confirmation, answered in onResult
            AlertDialogs alertDialogs = this$0.dialogHelper;
            Intrinsics.checkNotNull(alertDialogs);
            FragmentActivity activity = this$0.getActivity();
            Intrinsics.checkNotNull(activity);
            Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
            String string = this$0.getResources().getString(R.string.alert_concession_number);
            Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.st\u2026.alert_concession_number)");
            String string2 = this$0.getResources().getString(R.string.alert_title);
            Intrinsics.checkNotNullExpressionValue(string2, "resources.getString(R.string.alert_title)");
            // Returning here keeps the screen open; navigation for this case happens only in
            // onResult.
            alertDialogs.showConfirm(activity, string, string2, this$0.requestCode);
            return;
        }
        this$0.resultArgs = BundleKt.bundleOf(TuplesKt.to("position", this$0.position));
        NavController navController4 = this$0.navController;
        if (navController4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navController");
            navController = null;
        } else {
            navController = navController4;
        }
        navController.navigate(R.id.action_concessionFragment_to_outsideFragment, this$0.resultArgs);
        // The log runs after navigate is issued and reads the stored value, which this branch left
        // as it was.
        List<Arcade> ixvemex2 = arcadeRepository2.getIxvemex();
        Integer num2 = this$0.position;
        Intrinsics.checkNotNull(num2);
        Log.d("concession", String.valueOf(ixvemex2.get(num2.intValue()).getConcession()));
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    public View getCachedView(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            if (view2 == null || (view = view2.findViewById(id)) == null) {
                return null;
            }
            map.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onResult(int code, boolean confirmed, String editText) {
        Intrinsics.checkNotNullParameter(editText, "editText");
        if (code == this.requestCode && confirmed) {
            this.resultArgs = BundleKt.bundleOf(TuplesKt.to("position", this.position));
            ArcadeRepository arcadeRepository = ArcadeRepository.INSTANCE;
            List<Arcade> ixvemex = arcadeRepository.getIxvemex();
            Integer num = this.position;
            Intrinsics.checkNotNull(num);
            NavController navController = null;
            // Stored before navigate so the next screen sees the confirmed value.
            ixvemex.get(num.intValue()).setConcession(((NumberPicker) getCachedView(ViewIds.concessionPicker)).getValue());
            NavController navController2 = this.navController;
            if (navController2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("navController");
            } else {
                navController = navController2;
            }
            navController.navigate(R.id.action_concessionFragment_to_outsideFragment, this.resultArgs);
        }
    }

    @Override
    public void refresh() {
        setupToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_concession, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Set before setupToolbar, which reads it.
        this.navController = NavHostFragment.findNavController(this);
        if (FragmentUtilsKt.isAncestorVisible(this)) {
            setupToolbar();
        }
        // Created before the confirm listener is attached, so dialogHelper is set by the time
        // onConfirmClick can run.
        this.dialogHelper = new AlertDialogs(this);
        Bundle arguments = getArguments();
        Intrinsics.checkNotNull(arguments);
        this.isNewArcade = arguments.getBoolean("isNewArcade", false);
        Bundle arguments2 = getArguments();
        Intrinsics.checkNotNull(arguments2);
        // A new arcade has no "position" argument (getInt gives 0) and no listed arcade to log.
        this.position = Integer.valueOf(arguments2.getInt("position"));
        List<Arcade> ixvemex = ArcadeRepository.INSTANCE.getIxvemex();
        Integer num = this.position;
        Intrinsics.checkNotNull(num);
        // For a listed arcade, the position must index into getIxvemex(), or get throws
        // IndexOutOfBoundsException.
        if (!this.isNewArcade) Log.d("concession", String.valueOf(ixvemex.get(num.intValue()).getConcession()));
        int i = ViewIds.concessionPicker;
        ((NumberPicker) getCachedView(i)).setMinValue(1);
        ((NumberPicker) getCachedView(i)).setMaxValue(20);
        // A listed arcade starts at its stored value, so confirming it untouched moves on unchanged.
        if (!this.isNewArcade) ((NumberPicker) getCachedView(i)).setValue(ixvemex.get(num.intValue()).getConcession());
        ((Button) getCachedView(ViewIds.buttonConfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ConcessionFragment.onConfirmClick(ConcessionFragment.this, view2);
            }
        });
    }
}
