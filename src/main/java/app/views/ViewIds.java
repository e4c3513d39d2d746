/*
 * Copies each id into a static final field of this class, so the screens can name views through
 * ViewIds instead of R.id. A new view id needs a line here under its R.id name before a screen can
 * read it this way.
 */
package app.views;

import de.jalneto.markterhebung.R;

/**
 * The view ids the screens read through one class; each is the R.id of the same name.
 */
public final class ViewIds {
    /**
     * Fields are kept in ASCII order of their names, which puts TextViewPasswordForgot first
     * because of its capital T; keep new ids in that order so duplicates stand out.
     */
    public static final int TextViewPasswordForgot = R.id.TextViewPasswordForgot;
    public static final int addressTextView = R.id.addressTextView;
    public static final int arcadeAddress = R.id.arcadeAddress;
    public static final int arcadeClosedButton = R.id.arcadeClosedButton;
    public static final int arcadeConcession = R.id.arcadeConcession;
    public static final int arcadeCustomerNumber = R.id.arcadeCustomerNumber;
    public static final int arcadeDistance = R.id.arcadeDistance;
    public static final int arcadeImage = R.id.arcadeImage;
    public static final int arcadeName = R.id.arcadeName;
    public static final int arcadeSlotsButton = R.id.arcadeSlotsButton;
    public static final int arcadeTitle = R.id.arcadeTitle;
    public static final int arcadeZipCity = R.id.arcadeZipCity;
    public static final int backgroundImage = R.id.backgroundImage;
    public static final int buttonConfirm = R.id.buttonConfirm;
    public static final int buttonNewTerminal = R.id.buttonNewTerminal;
    /**
     * The changer ids come in five numbered sets of text, count, minus and plus views, and one
     * number marks the views of one row, just as SurveyStepFragment's bindCounter takes a count, a
     * plus and a minus id.
     */
    public static final int changer1Text = R.id.changer1Text;
    public static final int changer2Text = R.id.changer2Text;
    public static final int changer3Text = R.id.changer3Text;
    public static final int changer4Text = R.id.changer4Text;
    public static final int changer5Text = R.id.changer5Text;
    public static final int changerCount1 = R.id.changerCount1;
    public static final int changerCount2 = R.id.changerCount2;
    public static final int changerCount3 = R.id.changerCount3;
    public static final int changerCount4 = R.id.changerCount4;
    public static final int changerCount5 = R.id.changerCount5;
    public static final int changerMinus1 = R.id.changerMinus1;
    public static final int changerMinus2 = R.id.changerMinus2;
    public static final int changerMinus3 = R.id.changerMinus3;
    public static final int changerMinus4 = R.id.changerMinus4;
    public static final int changerMinus5 = R.id.changerMinus5;
    public static final int changerPlus1 = R.id.changerPlus1;
    public static final int changerPlus2 = R.id.changerPlus2;
    public static final int changerPlus3 = R.id.changerPlus3;
    public static final int changerPlus4 = R.id.changerPlus4;
    public static final int changerPlus5 = R.id.changerPlus5;
    public static final int checkTextView = R.id.checkTextView;
    public static final int concessionPicker = R.id.concessionPicker;
    public static final int concessionText = R.id.concessionText;
    public static final int daysLeftTextView = R.id.daysLeftTextView;
    public static final int distanceTextView = R.id.distanceTextView;
    public static final int headlineText = R.id.headlineText;
    public static final int loginButton = R.id.loginButton;
    public static final int moneyVideo = R.id.moneyVideo;
    public static final int passwordInput = R.id.passwordInput;
    public static final int privacyCheckBox = R.id.privacyCheckBox;
    public static final int rememberMeCheckBox = R.id.rememberMeCheckBox;
    public static final int searchView = R.id.searchView;
    /**
     * One text id per slot field that SlotFragment counts, each named after that field.
     */
    public static final int slotBallyText = R.id.slotBallyText;
    public static final int slotGauselmannText = R.id.slotGauselmannText;
    public static final int slotNovolineText = R.id.slotNovolineText;
    public static final int slotOtherText = R.id.slotOtherText;
    public static final int slotPsmtecText = R.id.slotPsmtecText;
    public static final int submitButton = R.id.submitButton;
    /**
     * Likewise one text id per terminal field of RegisterTerminalFragment.
     */
    public static final int terminalAdpText = R.id.terminalAdpText;
    public static final int terminalLoewenText = R.id.terminalLoewenText;
    public static final int terminalOtherText = R.id.terminalOtherText;
    public static final int textViewTerms = R.id.textViewTerms;
    public static final int titleTextView = R.id.titleTextView;
    public static final int usernameInput = R.id.usernameInput;
    public static final int warningImageView = R.id.warningImageView;
    public static final int zipCityTextView = R.id.zipCityTextView;
}
