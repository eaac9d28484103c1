/*
 * A ViewSwitcher holding two children, a main view built by the subclass at index 0 and an
 * indeterminate ProgressBar at index 1, so a caller can swap a control for a spinner and back.
 * Subclasses call setFactory(null), which ignores its argument and adds both children; this has to
 * happen after the subclass fields that createMainView reads are set. currentState tracks which
 * child is displayed and only getNextView changes it, so every switch calls getNextView and then
 * showNext. Click listeners passed to setOnClickListener go onto the main view but report this
 * switcher as the clicked view.
 */
package com.tortatix.customview.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.tortatix.customview.R;
import com.tortatix.customview.util.Logger;

import java.lang.reflect.Method;

/**
 * 各种控件的进度条
 */
public abstract class ProgressCommonView<T extends View> extends ViewSwitcher {
    /**
     * 默认的progressBar风格
     */
    private static final int PROGRESS_DRAWABLE_DEFAULT = R.anim.refresh_rotate;

    /**
     * currentState holds one of these two values. Because they are 0 and 1, getNextView can flip
     * between them arithmetically.
     */
    private static final int STATE_MAIN = 0;
    private static final int STATE_OTHER = 1;

    /**
     * Used by addProgressBar only when XML gave no indeterminateDrawable, which is always the case
     * with the one-argument constructor.
     */
    private int progressDrawableRes = PROGRESS_DRAWABLE_DEFAULT;

    private Drawable indeterminateDrawable;
    private Drawable mainViewBackground;
    private Context context;
    protected T mainView;
    /**
     * Both sizes default to MATCH_PARENT. getLayoutDimension in the XML constructor accepts either
     * a dimension or match_parent and wrap_content for them.
     */
    private int mainViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mainViewHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * progressbar's gravity
     */
    private int progressGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

    private int currentState;

    protected abstract T createMainView();

    /**
     * Reads no attributes and sets no in-animation, so the main view fills the switcher, the
     * spinner uses the default drawable and switches are not animated.
     */
    public ProgressCommonView(Context context) {
        super(context);
        currentState = STATE_MAIN;
        setPadding(0, 0, 0, 0);
        this.context = context;
    }

    public ProgressCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentState = STATE_MAIN;
        setPadding(0, 0, 0, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressCommonView);
        indeterminateDrawable = a.getDrawable(R.styleable.ProgressCommonView_indeterminateDrawable);
        mainViewWidth = a.getLayoutDimension(R.styleable.ProgressCommonView_mainViewWidth,
                LayoutParams.MATCH_PARENT);
        mainViewHeight = a.getLayoutDimension(R.styleable.ProgressCommonView_mainViewHeight,
                LayoutParams.MATCH_PARENT);
        progressGravity = a.getInt(R.styleable.ProgressCommonView_progressGravity, Gravity.CENTER_VERTICAL
                | Gravity.RIGHT);
        mainViewBackground = a.getDrawable(R.styleable.ProgressCommonView_mainViewBackground);
        // A fade-in is installed only when none was set, because super(context, attrs) may already
        // have applied an inAnimation from the ViewAnimator attributes.
        if (getInAnimation() == null) {
            setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        }
        a.recycle();
        this.context = context;
    }

    /**
     * The factory argument is ignored. Instead of letting ViewSwitcher create children lazily,
     * both children are added right away, and because ViewSwitcher refuses a third child this must
     * run only once per instance.
     */
    @Override
    public void setFactory(ViewFactory factory) {
        initViews();
    }

    private void initViews() {
        // The order fixes the indices: the main view becomes child 0 and is displayed first, and
        // the progress bar becomes child 1.
        addMainView();
        addProgressBar();
    }

    /**
     * 添加被监听的view
     */
    private void addMainView() {
        mainView = createMainView();
        if (mainViewBackground != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                mainView.setBackground(mainViewBackground);
            } else {
                mainView.setBackgroundDrawable(mainViewBackground);
            }
        }

        // These are the FrameLayout params inherited through ViewAnimator. A view from
        // createMainView usually has none, so new ones are built; if it already has some, only the
        // width and height are overwritten.
        LayoutParams params = (LayoutParams) mainView.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(mainViewWidth, mainViewHeight);
        } else {
            params.width = mainViewWidth;
            params.height = mainViewHeight;
        }
        // The main view is centred whatever its size; only the progress bar follows
        // progressGravity.
        params.gravity = Gravity.CENTER;
        addView(mainView, params);
    }

    /**
     * 添加progressBar
     */
    private void addProgressBar() {
        ProgressBar progressBar = new ProgressBar(context);
        if (indeterminateDrawable != null) {
            progressBar.setIndeterminateDrawable(indeterminateDrawable);
        } else {
            progressBar.setIndeterminateDrawable(context.getResources().getDrawable(progressDrawableRes));
        }
        LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        params.gravity = progressGravity;
        addView(progressBar, params);
    }

    /**
     * Both show methods do nothing when the requested child is already displayed. Otherwise
     * getNextView flips currentState before showNext runs the switch and its animation.
     */
    public void showAlternate() {
        if (isMainShown()) {
            getNextView();
            showNext();
        }
    }

    public void showMain() {
        if (!isMainShown()) {
            getNextView();
            showNext();
        }
    }

    /**
     * This reads currentState, which changes only inside getNextView, not the switcher's
     * displayed-child index.
     */
    public boolean isMainShown() {
        return this.currentState == STATE_MAIN;
    }

    /**
     * @see ViewSwitcher#getNextView()
     */
    @Override
    public View getNextView() {
        // STATE_MAIN + STATE_OTHER - currentState turns 0 into 1 and 1 into 0. The flip happens on
        // every call, whether or not showNext follows.
        currentState = STATE_MAIN + STATE_OTHER - currentState;
        return super.getNextView();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the base class name on API 14 and later, so each subclass is described the same
        // way to accessibility services.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            event.setClassName(ProgressCommonView.class.getName());
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            info.setClassName(ProgressCommonView.class.getName());
        }
    }

    public T getMainView() {
        return mainView;
    }

    /**
     * The listener is placed on mainView, not on this switcher, and receives this switcher as the
     * clicked view. mainView must already exist, so this needs setFactory to have run.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        mainView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onClick(ProgressCommonView.this);
            }
        });
    }

    /**
     * Sets the listener on the switcher itself by bypassing the override above; it receives the
     * switcher as the view.
     */
    public void setOuterClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
    }

    /**
     * Unlike setOnClickListener, the listener here receives mainView itself as the clicked view.
     */
    public void setOnMainClickListener(OnClickListener listener) {
        mainView.setOnClickListener(listener);
    }

    /**
     * 通过反射调用View中与propertyName同名的内部类对应的set方法，设置mainView中private或包级可见的属性
     */
    @SuppressWarnings("rawtypes")
    public <K> boolean setMainViewProperty(String propertyName, K value) {
        // Searches only View's own declared members. When View has a nested class whose simple
        // name equals propertyName, each declared View method named "set" + propertyName is tried
        // on mainView. It returns true after the first invoke that succeeds. A failing invoke, for
        // example one with a wrong argument type, is logged and the search goes on. It returns
        // false when nothing matches or every attempt fails. For example, propertyName "Foo" is
        // tried only if View declares a class Foo, and then only through setFoo.
        Class[] classes = View.class.getDeclaredClasses();
        Method[] methods = View.class.getDeclaredMethods();
        for (Class clazz : classes) {
            String simpleName = clazz.getSimpleName();
            // 不考虑同一个类库中同时存在相同的类名
            if (propertyName.equals(simpleName)) {
                String methodName = "set" + propertyName;
                for (Method method : methods) {
                    if (method.getName().equals(methodName)) {
                        // Matching methods may be private or package-private, so access checks are
                        // turned off before invoke.
                        method.setAccessible(true);
                        try {
                            method.invoke(mainView, value);
                            return true;
                        } catch (Exception e) {
                            Logger.logException("ProgressCommonView", e);
                        }
                    }
                }
            }
        }
        return false;
    }
}
