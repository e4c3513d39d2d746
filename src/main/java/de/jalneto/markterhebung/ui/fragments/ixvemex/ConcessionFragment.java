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

import v3.j_2;

/**
 * Lets the user pick a concession number from 1 to 20. A new arcade takes the value at once. An
 * existing arcade takes a changed value only after the dialog is confirmed.
 */
public final class ConcessionFragment extends Fragment implements RequestCallback, ResultCallback {
    private AlertDialogs dialogHelper;
    private boolean isNewArcade;
    private l0.f_2 navController;
    private Integer position;
    private Bundle resultArgs;
    public Map<Integer, View> viewCache = new LinkedHashMap();
    private final a3.a_2 titleLazy;
    /**
     * Matches the dialog answer in onResult to the confirmation asked for by this screen.
     */
    private final int requestCode;

    public ConcessionFragment() {
        // lazily reads the "title" argument, empty when missing
        final class TitleLambda extends f3.g_2 implements e3.a_2<String> {
            TitleLambda() {
                super(0);
            }

            @Override
            public final String a() {
                String string;
                Bundle arguments = ConcessionFragment.this.getArguments();
                return (arguments == null || (string = arguments.getString("title")) == null) ? "" : string;
            }
        }
        titleLazy = a3.b_2.a(new TitleLambda());
        requestCode = 1;
    }

    private final String getTitle() {
        return (String) this.titleLazy.getValue();
    }

    private final void setupToolbar() {
        String title = getTitle();
        f3.f_2.d(title, "title");
        l0.f_2 navController = this.navController;
        if (navController == null) {
            f3.f_2.o("navController");
            navController = null;
        }
        FragmentUtilsKt.setToolbar$default(this, title, false, false, navController, 6, null);
    }

    /**
     * New arcade: the picker value goes straight into the repository's new arcade, then the screen
     * moves on with isNewArcade=true. Existing arcade: an unchanged value moves on without
     * writing, and a changed value opens the dialog and returns.
     */
    private static final void onConfirmClick$lambda$3(ConcessionFragment this$0, View view) {
        l0.f_2 navController;
        l0.f_2 navController2;
        f3.f_2.e(this$0, "this$0");
        if (this$0.isNewArcade) {
            ArcadeRepository arcadeRepository = ArcadeRepository.INSTANCE;
            arcadeRepository.getNewArcade().setConcession(((NumberPicker) this$0.getCachedView(ViewIds.concessionPicker)).getValue());
            Log.d("concession", String.valueOf(arcadeRepository.getNewArcade().getConcession()));
            this$0.resultArgs = j_2.a(a3.g_2.a("isNewArcade", Boolean.TRUE));
            l0.f_2 navController3 = this$0.navController;
            if (navController3 == null) {
                f3.f_2.o("navController");
                navController2 = null;
            } else {
                navController2 = navController3;
            }
            navController2.l(R.id.action_concessionFragment_to_outsideFragment, this$0.resultArgs);
            return;
        }
        int value = ((NumberPicker) this$0.getCachedView(ViewIds.concessionPicker)).getValue();
        ArcadeRepository arcadeRepository2 = ArcadeRepository.INSTANCE;
        List<Arcade> ixvemex = arcadeRepository2.getIxvemex();
        Integer num = this$0.position;
        f3.f_2.c(num);
        if (value != ixvemex.get(num.intValue()).getConcession()) {
            // a changed concession number needs confirmation, answered in onResult
            AlertDialogs alertDialogs = this$0.dialogHelper;
            f3.f_2.c(alertDialogs);
            FragmentActivity activity = this$0.getActivity();
            f3.f_2.c(activity);
            f3.f_2.d(activity, "activity!!");
            String string = this$0.getResources().getString(R.string.alert_concession_number);
            f3.f_2.d(string, "resources.getString(R.st\u2026.alert_concession_number)");
            String string2 = this$0.getResources().getString(R.string.alert_title);
            f3.f_2.d(string2, "resources.getString(R.string.alert_title)");
            alertDialogs.showAlert(activity, string, string2, this$0.requestCode);
            return;
        }
        // Unchanged value: nothing is written, and the next screen gets the position.
        this$0.resultArgs = j_2.a(a3.g_2.a("position", this$0.position));
        l0.f_2 navController4 = this$0.navController;
        if (navController4 == null) {
            f3.f_2.o("navController");
            navController = null;
        } else {
            navController = navController4;
        }
        navController.l(R.id.action_concessionFragment_to_outsideFragment, this$0.resultArgs);
        // This logs the value stored in the repository, not the picker value.
        List<Arcade> ixvemex2 = arcadeRepository2.getIxvemex();
        Integer num2 = this$0.position;
        f3.f_2.c(num2);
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
        f3.f_2.e(editText, "editText");
        // Only a confirmed answer to this screen's request writes the value and moves on. Any
        // other answer leaves the arcade and the screen as they were. The picker is read at answer
        // time, so the view must still exist.
        if (code == this.requestCode && confirmed) {
            this.resultArgs = j_2.a(a3.g_2.a("position", this.position));
            ArcadeRepository arcadeRepository = ArcadeRepository.INSTANCE;
            List<Arcade> ixvemex = arcadeRepository.getIxvemex();
            Integer num = this.position;
            f3.f_2.c(num);
            l0.f_2 navController = null;
            ixvemex.get(num.intValue()).setConcession(((NumberPicker) getCachedView(ViewIds.concessionPicker)).getValue());
            l0.f_2 navController2 = this.navController;
            if (navController2 == null) {
                f3.f_2.o("navController");
            } else {
                navController = navController2;
            }
            navController.l(R.id.action_concessionFragment_to_outsideFragment, this.resultArgs);
        }
    }

    @Override
    public void onToolbarReady() {
        setupToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        f3.f_2.e(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_concession, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        f3.f_2.e(view, "view");
        // Must come before setupToolbar, which reads the controller.
        this.navController = n0.a_2.a(this);
        if (FragmentUtilsKt.isFragmentVisible(this)) {
            setupToolbar();
        }
        // The helper is given this fragment, which implements ResultCallback, so dialog answers
        // arrive in onResult.
        this.dialogHelper = new AlertDialogs(this);
        Bundle arguments = getArguments();
        f3.f_2.c(arguments);
        this.isNewArcade = arguments.getBoolean("isNewArcade", false);
        Bundle arguments2 = getArguments();
        f3.f_2.c(arguments2);
        // This also runs for a new arcade. With no "position" argument getInt gives 0, so the
        // arcade list must have at least one entry for the log line below.
        this.position = Integer.valueOf(arguments2.getInt("position"));
        List<Arcade> ixvemex = ArcadeRepository.INSTANCE.getIxvemex();
        Integer num = this.position;
        f3.f_2.c(num);
        Log.d("concession", String.valueOf(ixvemex.get(num.intValue()).getConcession()));
        // The picker is limited to 1 to 20, so the values written in onConfirmClick and onResult
        // stay within that range.
        int i = ViewIds.concessionPicker;
        ((NumberPicker) getCachedView(i)).setMinValue(1);
        ((NumberPicker) getCachedView(i)).setMaxValue(20);
        ((Button) getCachedView(ViewIds.buttonConfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ConcessionFragment.onConfirmClick$lambda$3(ConcessionFragment.this, view2);
            }
        });
    }
}
