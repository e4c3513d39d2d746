/*
 * Shows the five changer counts of one arcade and lets the user raise or lower each count with its
 * own pair of buttons. onViewCreated reads the arguments to choose the Arcade, writes the current
 * counts into five text views and then wires the eleven click listeners. Each plus or minus
 * handler changes the chosen Arcade in place and rewrites only its own count view; no separate
 * save step happens here. The new terminal button forwards the same identifying argument to the
 * terminal registration screen. All view lookups go through an id cache that lives only as long as
 * the view.
 */
package de.jalneto.markterhebung.ui.fragments.ixvemex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ui.RequestCallback;
import app.ui.FragmentUtilsKt;

import app.arcade.Arcade;
import app.arcade.ArcadeRepository;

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

/**
 * Edits the five changer counters of one Arcade. This is either the repository's new arcade or the
 * one at "position" in getIxvemex().
 */
public final class ChangerFragment extends Fragment implements RequestCallback {
    /**
     * The Arcade being edited; the handlers change its counters through this reference and do not
     * read it from the repository again after onViewCreated.
     */
    private Arcade counters;
    /**
     * Read from the arguments and false when absent; decides whether counters comes from
     * getNewArcade or from the list.
     */
    private boolean isNewArcade;
    /**
     * Set in onViewCreated; reading it through getNavController before then throws.
     */
    public NavController navController;
    /**
     * Stays null for the new arcade, since only the listed-arcade branch of onViewCreated assigns
     * it.
     */
    private Integer position;
    /**
     * Maps a view id to the view found for it in the current hierarchy; getCachedView fills it and
     * onDestroyView empties it.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * Evaluated on the first getTitle call and kept afterwards, so a later change to the arguments
     * does not change the title.
     */
    private final Lazy titleLazy;

    public ChangerFragment() {
        // lazily reads the "title" argument, empty when missing
        final class TitleLambda extends Lambda<String> implements Function0<String> {
            TitleLambda() {
                super(0);
            }

            @Override
            public final String invoke() {
                String string;
                Bundle arguments = ChangerFragment.this.getArguments();
                return (arguments == null || (string = arguments.getString("title")) == null) ? "" : string;
            }
        }
        titleLazy = LazyKt.lazy(new TitleLambda());
    }

    private final String getTitle() {
        return (String) this.titleLazy.getValue();
    }

    /**
     * Called from onViewCreated when an ancestor is visible and from refresh, so navController
     * must already be set or getNavController throws.
     */
    private final void setupToolbar() {
        String title = getTitle();
        Intrinsics.checkNotNullExpressionValue(title, "title");
        NavController navController = getNavController();
        FragmentUtilsKt.setupActionBar(this, title, false, false, navController);
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view, otherwise searches the current root view and caches what it finds.
     * A null result, when there is no view yet or no such id, is not cached, so the next call
     * searches again. The callers in this class cast and use the result without a check, so every
     * id they pass must exist in fragment_changer.
     */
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

    /**
     * throwUninitializedPropertyAccessException always throws, so the trailing return null is not
     * reached and callers get either a controller or an exception.
     */
    public final NavController getNavController() {
        NavController navController = this.navController;
        if (navController != null) {
            return navController;
        }
        Intrinsics.throwUninitializedPropertyAccessException("navController");
        return null;
    }

    /**
     * RequestCallback hook; it only reapplies the toolbar and leaves the counters and their views
     * as they are.
     */
    @Override
    public void refresh() {
        setupToolbar();
    }

    public final void setNavController(NavController navController) {
        Intrinsics.checkNotNullParameter(navController, "<set-?>");
        this.navController = navController;
    }

    /**
     * Adds one with no upper limit and shows the new value, for example 3 becomes 4. The model is
     * changed before the text, so the view shows the stored count.
     */
    private static final void onFirstPlus(ChangerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Arcade arcade = this$0.counters;
        Intrinsics.checkNotNull(arcade);
        arcade.setChanger1(arcade.getChanger1() + 1);
        TextView textView = (TextView) this$0.getCachedView(ViewIds.changerCount1);
        Arcade arcade2 = this$0.counters;
        Intrinsics.checkNotNull(arcade2);
        textView.setText(String.valueOf(arcade2.getChanger1()));
    }

    /**
     * onSecondPlus to onFifthPlus repeat this for counters 2 to 5, each tied to its own
     * changerCountN view; pairing a setter with another number's view would show one counter's
     * value in another counter's field.
     */
    private static final void onSecondPlus(ChangerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Arcade arcade = this$0.counters;
        Intrinsics.checkNotNull(arcade);
        arcade.setChanger2(arcade.getChanger2() + 1);
        TextView textView = (TextView) this$0.getCachedView(ViewIds.changerCount2);
        Arcade arcade2 = this$0.counters;
        Intrinsics.checkNotNull(arcade2);
        textView.setText(String.valueOf(arcade2.getChanger2()));
    }

    private static final void onThirdPlus(ChangerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Arcade arcade = this$0.counters;
        Intrinsics.checkNotNull(arcade);
        arcade.setChanger3(arcade.getChanger3() + 1);
        TextView textView = (TextView) this$0.getCachedView(ViewIds.changerCount3);
        Arcade arcade2 = this$0.counters;
        Intrinsics.checkNotNull(arcade2);
        textView.setText(String.valueOf(arcade2.getChanger3()));
    }

    private static final void onFourthPlus(ChangerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Arcade arcade = this$0.counters;
        Intrinsics.checkNotNull(arcade);
        arcade.setChanger4(arcade.getChanger4() + 1);
        TextView textView = (TextView) this$0.getCachedView(ViewIds.changerCount4);
        Arcade arcade2 = this$0.counters;
        Intrinsics.checkNotNull(arcade2);
        textView.setText(String.valueOf(arcade2.getChanger4()));
    }

    private static final void onFifthPlus(ChangerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Arcade arcade = this$0.counters;
        Intrinsics.checkNotNull(arcade);
        arcade.setChanger5(arcade.getChanger5() + 1);
        TextView textView = (TextView) this$0.getCachedView(ViewIds.changerCount5);
        Arcade arcade2 = this$0.counters;
        Intrinsics.checkNotNull(arcade2);
        textView.setText(String.valueOf(arcade2.getChanger5()));
    }

    /**
     * Lowers the count only while it is above zero, so this button never takes it below 0. At 1 a
     * click gives 0, and a further click changes neither the model nor the text.
     */
    private static final void onFirstMinus(ChangerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Arcade arcade = this$0.counters;
        Intrinsics.checkNotNull(arcade);
        if (arcade.getChanger1() > 0) {
            Arcade arcade2 = this$0.counters;
            Intrinsics.checkNotNull(arcade2);
            arcade2.setChanger1(arcade2.getChanger1() - 1);
            TextView textView = (TextView) this$0.getCachedView(ViewIds.changerCount1);
            Arcade arcade3 = this$0.counters;
            Intrinsics.checkNotNull(arcade3);
            textView.setText(String.valueOf(arcade3.getChanger1()));
        }
    }

    /**
     * The same zero floor holds for counters 2 to 5 in onSecondMinus to onFifthMinus.
     */
    private static final void onSecondMinus(ChangerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Arcade arcade = this$0.counters;
        Intrinsics.checkNotNull(arcade);
        if (arcade.getChanger2() > 0) {
            Arcade arcade2 = this$0.counters;
            Intrinsics.checkNotNull(arcade2);
            arcade2.setChanger2(arcade2.getChanger2() - 1);
            TextView textView = (TextView) this$0.getCachedView(ViewIds.changerCount2);
            Arcade arcade3 = this$0.counters;
            Intrinsics.checkNotNull(arcade3);
            textView.setText(String.valueOf(arcade3.getChanger2()));
        }
    }

    private static final void onThirdMinus(ChangerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Arcade arcade = this$0.counters;
        Intrinsics.checkNotNull(arcade);
        if (arcade.getChanger3() > 0) {
            Arcade arcade2 = this$0.counters;
            Intrinsics.checkNotNull(arcade2);
            arcade2.setChanger3(arcade2.getChanger3() - 1);
            TextView textView = (TextView) this$0.getCachedView(ViewIds.changerCount3);
            Arcade arcade3 = this$0.counters;
            Intrinsics.checkNotNull(arcade3);
            textView.setText(String.valueOf(arcade3.getChanger3()));
        }
    }

    private static final void onFourthMinus(ChangerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Arcade arcade = this$0.counters;
        Intrinsics.checkNotNull(arcade);
        if (arcade.getChanger4() > 0) {
            Arcade arcade2 = this$0.counters;
            Intrinsics.checkNotNull(arcade2);
            arcade2.setChanger4(arcade2.getChanger4() - 1);
            TextView textView = (TextView) this$0.getCachedView(ViewIds.changerCount4);
            Arcade arcade3 = this$0.counters;
            Intrinsics.checkNotNull(arcade3);
            textView.setText(String.valueOf(arcade3.getChanger4()));
        }
    }

    private static final void onFifthMinus(ChangerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Arcade arcade = this$0.counters;
        Intrinsics.checkNotNull(arcade);
        if (arcade.getChanger5() > 0) {
            Arcade arcade2 = this$0.counters;
            Intrinsics.checkNotNull(arcade2);
            arcade2.setChanger5(arcade2.getChanger5() - 1);
            TextView textView = (TextView) this$0.getCachedView(ViewIds.changerCount5);
            Arcade arcade3 = this$0.counters;
            Intrinsics.checkNotNull(arcade3);
            textView.setText(String.valueOf(arcade3.getChanger5()));
        }
    }

    /**
     * The next screen needs to find the same arcade, so the bundle carries exactly one key:
     * isNewArcade set to true for the new arcade, or the position for a listed one. For example,
     * position 2 gives a bundle holding only position 2.
     */
    private static final void onNewTerminalClick(ChangerFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        NavController navController = null;
        Bundle args;
        if (this$0.isNewArcade) {
            args = BundleKt.bundleOf(TuplesKt.to("isNewArcade", Boolean.TRUE));
        } else {
            args = BundleKt.bundleOf(TuplesKt.to("position", this$0.position));
        }
        NavController navController2 = this$0.navController;
        // Same check as getNavController, written out inline; a missing controller throws before
        // navigate is reached.
        if (navController2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navController");
        } else {
            navController = navController2;
        }
        navController.navigate(R.id.action_actionChanger_to_registerTerminalFragment, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_changer, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so clearing the cache keeps getCachedView from
        // returning views of a destroyed hierarchy after the view is recreated.
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Assigned first because setupToolbar and the new terminal handler both read
        // navController.
        setNavController(NavHostFragment.findNavController(this));
        // When no ancestor is visible, the toolbar is left untouched here and refresh can set it
        // later.
        if (FragmentUtilsKt.isAncestorVisible(this)) {
            setupToolbar();
        }
        Bundle arguments = getArguments();
        // The fragment requires arguments; a missing bundle makes checkNotNull throw before any
        // counter is shown.
        Intrinsics.checkNotNull(arguments);
        // Defaults to false, so arguments holding only a position take the listed-arcade branch.
        this.isNewArcade = arguments.getBoolean("isNewArcade", false);
        if (this.isNewArcade) {
            // Editing the new arcade leaves position null, and onNewTerminalClick sends
            // isNewArcade instead in that case.
            this.counters = ArcadeRepository.INSTANCE.getNewArcade();
        } else {
            Bundle arguments2 = getArguments();
            Intrinsics.checkNotNull(arguments2);
            // Bundle.getInt gives 0 when "position" is missing, so that case shows the first
            // arcade. The position must index into getIxvemex(), or get throws
            // IndexOutOfBoundsException.
            this.position = Integer.valueOf(arguments2.getInt("position"));
            List<Arcade> ixvemex = ArcadeRepository.INSTANCE.getIxvemex();
            Integer num = this.position;
            Intrinsics.checkNotNull(num);
            this.counters = ixvemex.get(num.intValue());
            // Debug output only; it does not affect the screen.
            Log.d("position", String.valueOf(this.position));
        }
        // Fills all five counts before any listener exists, so each text starts equal to its
        // counter and later clicks only have to change one view.
        TextView textView = (TextView) getCachedView(ViewIds.changerCount1);
        Arcade arcade = this.counters;
        Intrinsics.checkNotNull(arcade);
        textView.setText(String.valueOf(arcade.getChanger1()));
        TextView textView2 = (TextView) getCachedView(ViewIds.changerCount2);
        Arcade arcade2 = this.counters;
        Intrinsics.checkNotNull(arcade2);
        textView2.setText(String.valueOf(arcade2.getChanger2()));
        TextView textView3 = (TextView) getCachedView(ViewIds.changerCount3);
        Arcade arcade3 = this.counters;
        Intrinsics.checkNotNull(arcade3);
        textView3.setText(String.valueOf(arcade3.getChanger3()));
        TextView textView4 = (TextView) getCachedView(ViewIds.changerCount4);
        Arcade arcade4 = this.counters;
        Intrinsics.checkNotNull(arcade4);
        textView4.setText(String.valueOf(arcade4.getChanger4()));
        TextView textView5 = (TextView) getCachedView(ViewIds.changerCount5);
        Arcade arcade5 = this.counters;
        Intrinsics.checkNotNull(arcade5);
        textView5.setText(String.valueOf(arcade5.getChanger5()));
        ((ImageView) getCachedView(ViewIds.changerPlus1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ChangerFragment.onFirstPlus(ChangerFragment.this, view2);
            }
        });
        ((ImageView) getCachedView(ViewIds.changerPlus2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ChangerFragment.onSecondPlus(ChangerFragment.this, view2);
            }
        });
        ((ImageView) getCachedView(ViewIds.changerPlus3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ChangerFragment.onThirdPlus(ChangerFragment.this, view2);
            }
        });
        ((ImageView) getCachedView(ViewIds.changerPlus4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ChangerFragment.onFourthPlus(ChangerFragment.this, view2);
            }
        });
        ((ImageView) getCachedView(ViewIds.changerPlus5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ChangerFragment.onFifthPlus(ChangerFragment.this, view2);
            }
        });
        ((Button) getCachedView(ViewIds.changerMinus1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ChangerFragment.onFirstMinus(ChangerFragment.this, view2);
            }
        });
        ((Button) getCachedView(ViewIds.changerMinus2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ChangerFragment.onSecondMinus(ChangerFragment.this, view2);
            }
        });
        ((Button) getCachedView(ViewIds.changerMinus3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ChangerFragment.onThirdMinus(ChangerFragment.this, view2);
            }
        });
        ((Button) getCachedView(ViewIds.changerMinus4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ChangerFragment.onFourthMinus(ChangerFragment.this, view2);
            }
        });
        ((Button) getCachedView(ViewIds.changerMinus5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ChangerFragment.onFifthMinus(ChangerFragment.this, view2);
            }
        });
        ((Button) getCachedView(ViewIds.buttonNewTerminal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ChangerFragment.onNewTerminalClick(ChangerFragment.this, view2);
            }
        });
    }
}
