/*
 * Shows a draggable floating menu button in a window. After 5 seconds without a touch, the button
 * drifts left 2 pixels per step until it reaches the screen edge, then slides partly off and
 * shrinks. A java.util.Timer thread runs stepPosition, which only changes the static positionX and
 * posts work to uiHandler; the window move, EdgeHideTimer and the shrink or expand resizing all
 * run through that handler. Touches on the image cancel these timers, then drag the window, toggle
 * the four-item menu, or re-expand a collapsed button. The menu opens only when SoldaVex reports a
 * login; otherwise the button shows a toast or opens LoginActivity.
 */
package com.soldavex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavex.storage.UserManager;
import com.soldavex.common.Constants;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.Config;
import com.soldavex.manager.SoldaVex;
import com.soldavex.model.IGSession;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingGameButton extends RelativeLayout {
	
	/**
	 * Static, so the value outlives a single button; the constructor reloads it from the layout
	 * params, and stepPosition, the drag handler and hideToEdge write it.
	 */
	public static int positionX;
	public static int positionY;

	// 0: collapsed state
	// 1: expanded state
	public static int collapsedState = 1;

	private Activity activity;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;

	ImageView buttonImage;
	RelativeLayout rootLayout;
	private LinearLayout menuContainer;
	private LinearLayout itemAccount;
	private LinearLayout itemGames;
	private LinearLayout itemShare;
	private LinearLayout itemLogout;
	private TextView labelAccount;
	private TextView labelGames;
	private TextView labelShare;
	private TextView labelLogout;
	public boolean expanded;
	/**
	 * Reference point for idling: stepPosition moves the button only once more than 5000 ms have
	 * passed since it. It is set at start, on each touch release and on each menu collapse.
	 */
	private long lastTouchTime;
	/**
	 * Closes an open menu 5 seconds after toggleMenu opens it; collapseMenu cancels it first if
	 * the menu is closed sooner.
	 */
	private CountDownTimer expandTimer;
	/**
	 * Holds either an EdgeHideTimer from hideRunnable or a TouchHideTimer from a touch on the
	 * collapsed button; a touch on the full-size button cancels it.
	 */
	CountDownTimer hideTimer;
	/**
	 * Runs stepPosition in the background. It is null whenever no drift is scheduled, and each
	 * start path checks for null so a second timer is never created.
	 */
	Timer autoMoveTimer;
	/**
	 * The timer thread posts view and window changes through this handler instead of touching the
	 * views itself.
	 */
	public static final Handler uiHandler = new Handler();

	/**
	 * Posted once the drift reaches x 0; it starts the 5 second EdgeHideTimer that later calls
	 * hideToEdge.
	 */
	public final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideTimer = new EdgeHideTimer(FloatingGameButton.this, 5000,
					1000).start();
		}
	};

	public FloatingGameButton(Activity activity, WindowManager windowManager,
			WindowManager.LayoutParams layoutParams) {
		super(activity);
		this.windowManager = windowManager;
		this.layoutParams = layoutParams;
		this.activity = activity;
		this.rootLayout = this;

		// Seeds the shared position from the window params the caller placed the view with.
		positionX = layoutParams.x;
		positionY = layoutParams.y;

		// Layout and view ids are looked up by name at run time through SdkUtils.
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(SdkUtils.getResourceId(activity, "layout_ingame_comp_button"),
				this, true);
		this.buttonImage = (ImageView) this.findViewById(SdkUtils
				.getResourceId(activity, "id_comp_button_img"));
		// An alpha of 0.6 marks the idle look; a touch on the button or opening the menu raises it
		// to 1.0.
		this.buttonImage.setAlpha(0.6f);
		this.menuContainer = (LinearLayout) this.findViewById(SdkUtils
				.getResourceId(activity, "id_comp_button_container"));
		this.menuContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.menuContainer.setVisibility(View.GONE);

		this.itemAccount = (LinearLayout) this.findViewById(SdkUtils
				.getResourceId(activity, "id_comp_button_item1"));
		this.itemGames = (LinearLayout) this.findViewById(SdkUtils
				.getResourceId(activity, "id_comp_button_item2"));
		this.itemShare = (LinearLayout) this.findViewById(SdkUtils
				.getResourceId(activity, "id_comp_button_item3"));
		this.itemLogout = (LinearLayout) this.findViewById(SdkUtils
				.getResourceId(activity, "id_comp_button_item4"));

		// toggleMenu rewrites all four labels each time it opens the menu, so these first texts
		// only show before the first open.
		this.labelAccount = (TextView) this.findViewById(SdkUtils
				.getResourceId(activity, "id_comp_button_tvItem1"));
		 labelAccount
		.setText(
				!SdkUtils.isSessionEmpty() ? "ACCOUNT"
				: "ACCOUNT");

		this.labelGames = (TextView) this.findViewById(SdkUtils
				.getResourceId(activity, "id_comp_button_tvItem2"));

		this.labelShare = (TextView) this.findViewById(SdkUtils
				.getResourceId(activity, "id_comp_button_tvItem3"));
		this.labelShare
				.setText(
						!SdkUtils.isSessionEmpty() ? "LOG OUT"
								: "LOG OUT");
		this.labelLogout = (TextView) this.findViewById(SdkUtils
				.getResourceId(activity, "id_comp_button_tvItem4"));

		// The new button is full size. Reset because the static can still hold 0 from an earlier
		// button; set before initListeners, which then starts the auto-move timer.
		collapsedState = 1;
		this.initListeners();
	}

	/**
	 * Replaces the activity used for starting screens, toasts, finishing on logout and drawable
	 * lookups; getContext still returns the activity passed to the constructor.
	 */
	public void setContext(Activity activity) {
		this.activity = activity;
	}

	// Slides the idle button towards the left edge, then schedules hiding it
	private void stepPosition() {
		// Runs on the timer thread once per tick. For example, from x 100, fifty steps of 2 reach
		// 0, and the next tick takes the else branch.
		if (positionX > 0) {
			// Drift pauses while the menu is open or within 5 seconds of the last touch, but the
			// timer keeps ticking.
			if (!this.expanded
					&& System.currentTimeMillis() - this.lastTouchTime > 5000L) {
				FloatingGameButton.positionX -= 2;
				// Only the static is changed here; applying it to the window is left to
				// SoldaVex's runnable on the handler thread.
				FloatingGameButton.uiHandler
						.post(SoldaVex.getInstance().positionUpdater);
			}
		} else {
			// Clamps a negative x, such as one left by a drag past the left edge, back to 0.
			FloatingGameButton.positionX = 0;
			FloatingGameButton.uiHandler
					.post(SoldaVex.getInstance().positionUpdater);
			FloatingGameButton.uiHandler.post(this.hideRunnable);

			// Cancelling from inside the task makes this the timer's last run, so hideRunnable is
			// posted only once per drift; a later touch release starts a new timer.
			if (this.autoMoveTimer != null) {
				this.autoMoveTimer.cancel();
				this.autoMoveTimer = null;
			}
		}
	}

	/**
	 * Runs after the slide-off animation. On the UI handler it turns a full-size button (state 1)
	 * into a 25 x 50 dp strip with -40 dp left padding and records state 0; a button already
	 * collapsed is left alone.
	 */
	private void shrinkToEdge() {
		final ViewGroup.LayoutParams params = this.buttonImage
				.getLayoutParams();
		FloatingGameButton.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (FloatingGameButton.collapsedState == 1) {
					FloatingGameButton.collapsedState = 0;
					FloatingGameButton.this.buttonImage.setPadding(
							SdkUtils.dpToPx(
											FloatingGameButton.this.getContext(),
											-40), 0, 0, 0);
					params.width = SdkUtils.dpToPx(
							FloatingGameButton.this.getContext(), 25);
					params.height = SdkUtils.dpToPx(
							FloatingGameButton.this.getContext(), 50);
				}
			}
		});
	}

	/**
	 * Reverse of shrinkToEdge, and only from state 0: restores the 50 x 50 dp image, clears the
	 * padding, resets the drawable, and opens the menu through toggleMenu.
	 */
	final void expandFromEdge() {
		final ViewGroup.LayoutParams params = this.buttonImage
				.getLayoutParams();
		FloatingGameButton.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (FloatingGameButton.collapsedState == 0) {
					FloatingGameButton.collapsedState = 1;
					FloatingGameButton.this.buttonImage.setPadding(0, 0, 0, 0);
					FloatingGameButton.this.buttonImage.setImageResource(SdkUtils.getResourceId(FloatingGameButton.this.activity, "drawable_ingame_button"));
					params.width = SdkUtils.dpToPx(
							FloatingGameButton.this.getContext(), 50);
					params.height = SdkUtils.dpToPx(
							FloatingGameButton.this.getContext(), 50);
					FloatingGameButton.this.toggleMenu();
				}
			}
		});
	}

	/**
	 * Called only from the constructor, right after collapsedState is set to 1, so the drift timer
	 * always starts here with lastTouchTime as now.
	 */
	private void initListeners() {
		if ((positionX > 0) || (collapsedState == 1)) {
			this.lastTouchTime = System.currentTimeMillis();
			if (this.autoMoveTimer == null) {
				this.autoMoveTimer = new Timer();
				// Delay 0 and period 1 ms, so stepPosition runs repeatedly on the Timer's own
				// thread.
				this.autoMoveTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						FloatingGameButton.this.stepPosition();
					}
				}, 0L, 1L);
			}
		}

		// Account and Log out collapse the menu before acting; Games and Share leave it open and
		// hand off to SoldaVex.
		this.itemAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FloatingGameButton.this.collapseMenu();
				SdkUtils.startActivitySingleTop(
						FloatingGameButton.this.activity,
						UserInfoActivity.class);
			}
		});

		this.itemGames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SoldaVex.getInstance().callShowMoreGame();
			}
		});

		this.itemShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SoldaVex.getInstance().callInviteFriend();
			}
		});

		this.itemLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SdkUtils
						.showProgress(FloatingGameButton.this
								.getContext());
				FloatingGameButton.this.collapseMenu();
				// Closes the host activity unless it is the task root, then asks SoldaVex to log
				// out with the progress indicator already showing.
				if (!FloatingGameButton.this.activity.isTaskRoot()) {
					FloatingGameButton.this.activity.finish();
				}
				SoldaVex.getInstance().callLogout();
			}
		});

		// startX and startY hold the raw point of the last ACTION_DOWN on a full-size button.
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			private float startX;
			private float startY;

			public boolean onTouch(View view, MotionEvent motionEvent) {
				// These are distances from that down point; on ACTION_DOWN itself they are not
				// used.
				float deltaX = Math.abs(this.startX
						- motionEvent.getRawX());
				float deltaY = Math.abs(this.startY
						- motionEvent.getRawY());
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_UP:
					// A release within 4 px on both axes counts as a tap, so small jitter does not
					// turn a tap into a drag.
					if ((deltaX <= 4.0F) && (deltaY <= 4.0F)) {
						FloatingGameButton.this.toggleMenu();
					}
					// Every release restarts the idle countdown and the drift timer.
					FloatingGameButton.this.resetIdleTimer();
					break;
				case MotionEvent.ACTION_DOWN:
					// A collapsed button grows back and opens the menu; returning false leaves
					// this event unconsumed by the listener, and no drag start point is recorded.
					if (FloatingGameButton.collapsedState == 0) {
						FloatingGameButton.this.expandFromEdge();
						FloatingGameButton.this.hideTimer = new TouchHideTimer(FloatingGameButton.this, 5000, 1000).start();
						return false;
					} else {
						// Stops the drift and any pending edge hide while the finger is down, so
						// neither can move or shrink the button under it.
						if (FloatingGameButton.this.autoMoveTimer != null) {
							FloatingGameButton.this.autoMoveTimer.cancel();
							FloatingGameButton.this.autoMoveTimer = null;
						}
						if (FloatingGameButton.this.hideTimer != null) {
							FloatingGameButton.this.hideTimer.cancel();
							FloatingGameButton.this.hideTimer = null;
						}
						FloatingGameButton.this.buttonImage
								.setAlpha(1.0f);
						this.startX = motionEvent.getRawX();
						this.startY = motionEvent.getRawY();
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					// Movement on both axes while the menu is open closes it, which lets the same
					// gesture go on to drag.
					if ((FloatingGameButton.this.expanded)
							&& (deltaX > 0.0F)
							&& (deltaY > 0.0F)) {
						FloatingGameButton.this.expanded = false;
						FloatingGameButton.this.collapseMenu();
					}
					// The button is dragged only when SoldaVex does not report it as fixed.
					if ((!FloatingGameButton.this.expanded)
							&& !SoldaVex.getInstance()
									.isButtonFixed()) {
						// Subtracting 25 dp, half the 50 dp button, keeps the finger at the
						// button's centre; for example, raw x 300 at 2 px per dp gives x 250.
						FloatingGameButton
								.positionX = FloatingGameButton.this.layoutParams.x = (int) (motionEvent
								.getRawX() - SdkUtils
								.dpToPx(FloatingGameButton.this
										.getContext(), 25));
						FloatingGameButton.positionY = FloatingGameButton.this.layoutParams.y = (int) (motionEvent
								.getRawY() - SdkUtils
								.dpToPx(FloatingGameButton.this
										.getContext(), 25));
						// Any exception from updating the window is swallowed, so a drag step
						// never throws out of the touch handler.
						try {
							FloatingGameButton.this.windowManager
									.updateViewLayout(
											FloatingGameButton.this.rootLayout,
											FloatingGameButton.this.layoutParams);
						} catch (Exception e) {
						}
					}
					return true;
				default:
					return false;
				}
				return true;
			}
		};
		this.buttonImage.setOnTouchListener(onTouchListener);
	}

	/**
	 * Restarts idle tracking: dims the button back to 0.6 unless the menu is open, stamps
	 * lastTouchTime so the drift waits another 5 seconds, and creates the drift timer if none is
	 * running.
	 */
	final void resetIdleTimer() {
		if (!this.expanded) {
			this.buttonImage.setAlpha(0.6f);
		}
		this.lastTouchTime = System.currentTimeMillis();
		if (this.autoMoveTimer == null) {
			this.autoMoveTimer = new Timer();
			this.autoMoveTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					FloatingGameButton.this.stepPosition();
				}
			}, 0L, 1L);
		}
	}

	/**
	 * Opens or closes the menu for a logged-in user; otherwise it routes to a toast or
	 * LoginActivity instead of opening the menu.
	 */
	final void toggleMenu() {
		if (SoldaVex.isLogin()) {
			if (!this.expanded) {
				// The labels are set again on every open: English for the default language,
				// Vietnamese otherwise.
				if (UserManager.getInstance().getLanguage()
						.equals(Constants.LANGUAGE_DEFAULT)) {
					this.labelAccount.setText("ACCOUNT");
					this.labelGames.setText("GAMES");
					this.labelShare.setText("SHARE");
					this.labelLogout.setText("LOG OUT");
				} else {
					this.labelAccount.setText("TÀI KHOẢN");
					this.labelGames.setText("GAMES");
					this.labelShare.setText("CHIA SẺ");
					this.labelLogout.setText("ĐĂNG XUẤT");
				}
				showMenuItems();
				// Auto-closes the menu after 5 seconds unless collapseMenu cancels this timer
				// first.
				this.expandTimer = new CountDownTimer(5000, 1000) {
					@Override
					public void onTick(long time) {
					}

					@Override
					public void onFinish() {
						FloatingGameButton.this.collapseMenu();
					}
				}.start();
				this.buttonImage.setAlpha(1.0f);
				// This is called before expanded becomes true, because rotateButton only spins
				// while expanded is false.
				rotateButton();
				this.expanded = true;
				this.menuContainer.setVisibility(View.VISIBLE);
				this.windowManager.updateViewLayout(this.rootLayout,
						this.layoutParams);
			} else {
				collapseMenu();
			}
		} else {
			IGSession session = UserManager
					.getInstance().getCurrentSession();

			if (session != null) {
				// A session with levelUpdate 0 under login type 3 or 4 gets a toast asking for
				// updated information; any other session, or no session, opens LoginActivity.
				if ((session.getLevelUpdate() == 0)
						&& ((Config.getInstance().getLoginType() == 4) || (Config
								.getInstance().getLoginType() == 3))) {
					SdkUtils.showToast(
							this.activity,
							!SdkUtils
									.isSessionEmpty() ? "Please update your information"
									: "Vui lòng cập nhật thông tin của bạn");
				} else {
					SdkUtils.startActivitySingleTop(
							this.activity, LoginActivity.class);
				}
			} else {
				SdkUtils.startActivitySingleTop(this.activity,
						LoginActivity.class);
			}
		}
	}

	/**
	 * Stops the drift and drops the timer, so resetIdleTimer or a touch release can start a new
	 * one.
	 */
	public void stopAutoMove() {
		if (this.autoMoveTimer != null) {
			this.autoMoveTimer.cancel();
			this.autoMoveTimer = null;
		}
	}

	/**
	 * Closes the menu from every path (timer, tap, drag, item click) and restarts idle tracking
	 * through resetIdleTimer.
	 */
	public void collapseMenu() {
		this.expanded = false;
		if (this.expandTimer != null) {
			this.expandTimer.cancel();
		}
		this.menuContainer.setVisibility(View.GONE);
		resetIdleTimer();
	}

	/**
	 * Snaps the window to x 0 if it is not there yet, slides the image 33 dp left over 800 ms, and
	 * then calls shrinkToEdge when the slide ends.
	 */
	final void hideToEdge() {
		if (positionX > 0) {
			positionX = this.layoutParams.x = 0;
			try {
				this.windowManager.updateViewLayout(this.rootLayout,
						this.layoutParams);
			} catch (Exception e) {
			}
		}
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0.0F,
				SdkUtils.dpToPx(this.activity, -33), 0.0F, 0.0F);
		translateAnimation.setStartOffset(0L);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(800L);
		this.buttonImage.startAnimation(animationSet);
		translateAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						FloatingGameButton.this.shrinkToEdge();
					}
				});
	}

	/**
	 * One full turn over 500 ms about the point 25 dp in on both axes, which is the centre of the
	 * 50 dp image.
	 */
	private void rotateButton() {
		if (!this.expanded) {
			Animation rotateAnimation = new RotateAnimation(0.0F, 360.0F,
					SdkUtils.dpToPx(this.activity, 25),
					SdkUtils.dpToPx(this.activity, 25));
			rotateAnimation.setDuration(500L);
			this.buttonImage.startAnimation(rotateAnimation);
		}
	}

	/**
	 * Items slide in from the left by 150, 300, 450 and 600 px over 340, 300, 260 and 220 ms.
	 * Farther items therefore move faster, and the last item arrives first, at 220 ms.
	 */
	private void showMenuItems() {
		Animation translateAnimation = new TranslateAnimation(-150.0F, 0.0F,
				0.0F, 0.0F);
		translateAnimation.setDuration(340L);
		this.itemAccount.startAnimation(translateAnimation);
		Animation translateAnimation2 = new TranslateAnimation(-300.0F, 0.0F,
				0.0F, 0.0F);
		translateAnimation2.setDuration(300L);
		this.itemGames.startAnimation(translateAnimation2);
		Animation translateAnimation3 = new TranslateAnimation(-450.0F, 0.0F,
				0.0F, 0.0F);
		translateAnimation3.setDuration(260L);
		this.itemShare.startAnimation(translateAnimation3);
		Animation translateAnimation4 = new TranslateAnimation(-600.0F, 0.0F,
				0.0F, 0.0F);
		translateAnimation4.setDuration(220L);
		this.itemLogout.startAnimation(translateAnimation4);
	}
}
