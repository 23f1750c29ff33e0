/*
 * Hosts one game screen. It reads the board size from its arguments, builds a HexagonBoardView
 * into a container and acts as that view's GameCallback. Score changes update the label and store
 * a new best per mode in shared preferences. Game over shows an ad, then a dialog that cannot be
 * dismissed and either rebuilds the board or goes back. It also receives Unity Ads initialization
 * results and loads an ad once initialization completes.
 */
package app.game;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bradezo.framework_library.activity.core.BaseActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import base.BaseFragment;

import common.GameData;
import common.LayoutIds;
import common.StringRes;
import common.ViewIds;

import support.UnityAdsHelper;

public class HexagonFragment extends BaseFragment implements GameCallback, IUnityAdsInitializationListener
{
    private int bestScore;
    private int mode;

    private TextView scoreView;
    private TextView bestView;
    private LinearLayout boardContainer;

    // -----------------------------------
    // 加载最高分
    // -----------------------------------
    private int loadBestScore()
    {
        // The key is suffixed with the mode, so each board size keeps its own best score; it
        // defaults to 0 when unset.
        return GameData.preferences.getInt("HexagonBestScore" + mode, 0);
    }

    // -----------------------------------
    // 初始化游戏板
    // -----------------------------------
    private void setupBoard()
    {

        BaseActivity mBaseActivity = getBaseActivity();
        HexagonBoardView board =
                new HexagonBoardView(mBaseActivity, mode);
        board.setGameListener(this);

        // Replaying swaps in a brand-new view, whose running score starts at 0.
        boardContainer.removeAllViews();
        boardContainer.addView(board);
    }

    /**
     * Pairs with initViews, which reads the same "GAME_MODE" key.
     */
    public static Bundle newArguments(int mode)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("GAME_MODE", mode);
        return bundle;
    }

    public static HexagonFragment newInstance(Bundle args)
    {
        HexagonFragment fragment = new HexagonFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    // -----------------------------------
    // 保存最高分
    // -----------------------------------
    private void saveBestScore(int score)
    {
        GameData.editor
                .putInt("HexagonBestScore" + mode, score);
        // commit writes synchronously and returns only once stored.
        GameData.editor.commit();
    }

    @Override
    protected int getLayoutResId()
    {
        return LayoutIds.hexagonGame;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState)
    {
        Bundle mBundle = getArguments();
        // Defaults to 6 when the key is missing; with no arguments bundle at all, mode stays 0.
        if (null != mBundle)
            mode = mBundle.getInt("GAME_MODE", 6);

        scoreView = view.findViewById(ViewIds.scoreText);
        bestView = view.findViewById(ViewIds.bestScoreText);
        boardContainer = view.findViewById(ViewIds.boardContainer);

        // ===== 初始化分数 =====
        updateScoreLabel(0);
        // Loaded only after mode is set, because the key depends on it.
        bestScore = loadBestScore();
        updateBestLabel(bestScore);

        // ===== 初始化游戏板 =====
        setupBoard();

    }

    protected void updateBestLabel(int bestScore)
    {
        if (null != bestView)
        {
            String text = getResources().getText(StringRes.bestScore) + ": " + bestScore;
            bestView.setText(text);
        }
    }

    protected void updateScoreLabel(int totalScore)
    {
        if (null != scoreView)
        {
            String text = getResources().getText(StringRes.score) + ": " + totalScore;
            scoreView.setText(text);
        }
    }

    // -----------------------------------
    // 分数回调
    // -----------------------------------
    @Override
    public void onScoreChanged(int totalScore)
    {
        updateScoreLabel(totalScore);

        // The best score is only written when beaten.
        if (totalScore > bestScore) {
            bestScore = totalScore;
            saveBestScore(bestScore);
        }
        updateBestLabel(bestScore);
    }

    // -----------------------------------
    // 游戏结束
    // -----------------------------------
    @Override
    public void showGameOverDialog() {

        BaseActivity mBaseActivity = getBaseActivity();
        // The ad is requested before the dialog is built.
        UnityAdsHelper.showAd(getBaseActivity());
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mBaseActivity);
        mBuilder.setTitle(getString(StringRes.gameOverTitle)).setMessage(
                getString(StringRes.gameOverMessage)).setPositiveButton(getString(StringRes.playAgain),
                (dialog, which) -> {
                    dialog.dismiss();
                    // The label is reset here because the new board starts at 0 and reports
                    // nothing until its first touch.
                    updateScoreLabel(0);
                    setupBoard();
                });
        mBuilder.setNegativeButton(
                getString(StringRes.back),
                (dialog, which) -> {
                    dialog.dismiss();
                    goBack();
                });

        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        // Neither the back button nor an outside touch closes the dialog, so the player must
        // choose one of the two buttons.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    @Override
    public void onInitializationComplete() {
        // An ad is loaded only after the SDK reports successful initialization.
        UnityAdsHelper.loadAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.e("UnityAdsExample", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }
}
