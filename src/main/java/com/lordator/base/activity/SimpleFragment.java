/*
 * Builds a fragment page from one base layout with header, header-shadow, content, loader and
 * message slots, and lets subclasses fill and toggle them. onCreateView inflates that layout and
 * caches the slot containers and the inflater, so every other method needs it to have run first.
 * While the loader is enabled, a finishLoader call fades the loader out over the platform's long
 * animation time and reveals either the content slot or the message slot with a failure text.
 */
package com.lordator.base.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordator.base.R;

/**
 * SimpleFragment定义了Fragment的一些通用行为：
 * <ol>
 * <li>提供了页面布局</li>
 * <li>提供了进入页面时统一的Loader动画</li>
 * <li>提供了统一的消息提醒功能</li>
 * <li>提供了Header占位区</li>
 * <li>提供了HeaderShadow</li>
 * <li>提供了自定义的内容区域</li>
 * </ol>
 * 
 */
public class SimpleFragment extends BaseFragment
{
    /**
     * Kept from onCreateView so the setContentView and setHeaderView overloads can inflate
     * resources into the cached containers later.
     */
    private LayoutInflater mInflater;
    private ViewGroup mHeaderContainer;
    private ViewGroup mHeaderShadowContainer;
    private ViewGroup mContentContainer;
    private ViewGroup mLoaderContainer;
    private ViewGroup mMessageContainer;
    /**
     * Starts false, so finishLoader does nothing until setLoaderEnable(true) has been called.
     */
    private boolean mLoaderEnable = false;
    
    /**
     * Declared final so every subclass gets the same slot layout; subclasses supply views through
     * setContentView and setHeaderView, which must be called after this method because the
     * container fields are null before it.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);
        mInflater = inflater;
        mHeaderContainer = (ViewGroup)rootView.findViewById(R.id.headerContainer);
        mHeaderShadowContainer = (ViewGroup)rootView.findViewById(R.id.headerShadowContainer);
        mContentContainer = (ViewGroup)rootView.findViewById(R.id.contentContainer);
        mLoaderContainer = (ViewGroup)rootView.findViewById(R.id.loaderContainer);
        mMessageContainer = (ViewGroup)rootView.findViewById(R.id.messageContainer);
        return rootView;
    }

    /**
     * 设置布局文件
     * @param resId LayoutId资源
     */
    public void setContentView(int resId)
    {
        mContentContainer.removeAllViews();
        // Inflating with attachToRoot true adds the layout's root to the container and applies the
        // layout params declared in the resource.
        mInflater.inflate(resId, mContentContainer, true);
    }

    /**
     * 设置View布局
     * @param view 设置的View
     */
    public void setContentView(View view)
    {
        mContentContainer.removeAllViews();
        mContentContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * 设置Header布局
     * @param resId LayoutId资源
     */
    public void setHeaderView(int resId)
    {
        mHeaderContainer.removeAllViews();
        // Setting a header also shows the slot, whatever visibility it had before; nothing in this
        // class hides it again.
        mHeaderContainer.setVisibility(View.VISIBLE);
        mInflater.inflate(resId, mHeaderContainer, true);
    }
    
    /**
     * 设置Header布局
     * @param view 设置的View
     */
    public void setHeaderView(View view)
    {
        mHeaderContainer.removeAllViews();
        mHeaderContainer.setVisibility(View.VISIBLE);
        mHeaderContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * 在Fragment的根View中搜索拥有对应Id的View，根View不存在时返回null
     * @param id    id
     * @return 具有指定Id的View
     */
    public View findViewById(int id)
    {
        // getView() is null before onCreateView returns and after the view is destroyed, so
        // callers must handle a null result.
        return getView() != null ? getView().findViewById(id) : null;
    }
    
    /**
     * <p>
     * 启用或者禁用Loader提示
     * </p>
     * 
     * @param enable 是否启用Loader提示，true启用，false不启用
     */
    public void setLoaderEnable(boolean enable)
    {
        // Enabling again while a finishLoader fade is still running is undone when that fade ends,
        // because its end listener sets the loader to GONE.
        mLoaderEnable = enable;
        if(mLoaderEnable)
        {
            // An earlier finishLoader fade may have left it at alpha 0
            mLoaderContainer.setAlpha(1.0f);
            mLoaderContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            mLoaderContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * <p>
     * 无参数关闭加载动画，并成功展示加载好的页面
     * @see #finishLoader(boolean)
     * </p>
     */
    public void finishLoader()
    {
        finishLoader(true, null);
    }
    
    /**
     * <p>
     * 关闭加载动画，并选择展示加载好的页面或失败信息
     * @see #finishLoader(boolean, String)
     * </p>
     * 
     * @param result    加载结果，true加载成功，false加载失败
     */
    public void finishLoader(boolean result)
    {
        finishLoader(result, null);
    }
    
    /**
     * <p>
     * 关闭加载动画，并加载失败消息
     * @see #finishLoader(boolean, String)
     * </p>
     * 
     * @param message    消息内容
     */
    public void finishLoader(String message)
    {
        // A String argument always means failure; an empty string falls back to the default error
        // text in finishLoader(boolean, String).
        finishLoader(false, message);
    }
    
    /**
     * <p>
     * 关闭加载动画，并加载失败消息
     * @see #finishLoader(boolean, String)
     * </p>
     * 
     * @param stringId    消息内容Id
     */
    public void finishLoader(int stringId)
    {
        // The resource is resolved here, so an invalid id throws before the loader flag is even
        // checked.
        String message = getResources().getString(stringId);
        finishLoader(message);
    }

    /**
     * <p>
     * 关闭加载动画，并选择展示加载好的页面或失败信息
     * </p>
     * 
     * @param result    加载结果，true则显示加载内容，false则显示错误信息，并根据message判断显示
     * @param message    在加载失败时的消息内容，可为空，则默认提示内容
     */
    public void finishLoader(boolean result, String message)
    {
        // Nothing happens when the loader is disabled or when the inherited isFinishing() reports
        // true, so the content and message slots keep their current visibility in those cases.
        if (mLoaderEnable && !isFinishing())
        {
            if(result)
            {
                showContentWithAnima();
            }
            else
            {
                // TextUtils.isEmpty treats both null and a zero-length string as missing:
                // finishLoader(false, null) and finishLoader("") both show the default error text.
                if(TextUtils.isEmpty(message))
                {
                    message = getResources().getString(R.string.error_msg);             // 默认提示信息
                }
                showMessageWithAnima(message);
            }
        }
    }

    /**
     * <p>
     * 设置启用或者禁用HeaderShadow
     * </p>
     * 
     * @param enable true启用，false不启用
     */
    public void setHeaderShadowEnable(boolean enable)
    {
        if(enable)
        {
            mHeaderShadowContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            mHeaderShadowContainer.setVisibility(View.GONE);
        }
    }
    
    private void showMessageWithAnima(final String message)
    {
        final int duration = getResources().getInteger(android.R.integer.config_longAnimTime);
        // The text is written only when the message slot was GONE; if an earlier failure already
        // made it visible, the new message is not set and the old text stays.
        if(mMessageContainer.getVisibility() == View.GONE)
        {
            mMessageContainer.setVisibility(View.VISIBLE);
            final TextView msg = (TextView)mMessageContainer.findViewById(R.id.base_activity_msg);
            msg.setText(message);
        }
        
        // The fade runs only while the loader is still visible, so a later finish call after the
        // loader is gone only changes the revealed slot.
        if(mLoaderContainer.getVisibility() == View.VISIBLE)
        {
            // Alpha is forced to 1 so the fade always starts fully opaque, even if an earlier fade
            // on the same view was cut short.
            mLoaderContainer.setAlpha(1.0f);
            
            ObjectAnimator fadeOutAnima = ObjectAnimator.ofFloat(mLoaderContainer, "alpha", 1.0f, 0.0f);
            fadeOutAnima.setDuration(duration);
            fadeOutAnima.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }
                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // GONE takes the faded loader out of layout and touch handling; a cancelled
                    // fade skips this and leaves the loader visible at partial alpha.
                    mLoaderContainer.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animation)
                {
                }
            });
            fadeOutAnima.start();
        }
    }
    
    private void showContentWithAnima()
    {
        final int duration = getResources().getInteger(android.R.integer.config_longAnimTime);
        // Only a GONE content slot is switched to VISIBLE; an INVISIBLE one is left as it is.
        if(mContentContainer.getVisibility() == View.GONE)
        {
            mContentContainer.setVisibility(View.VISIBLE);
        }
        
        if(mLoaderContainer.getVisibility() == View.VISIBLE)
        {
            mLoaderContainer.setAlpha(1.0f);
            
            ObjectAnimator fadeOutAnima = ObjectAnimator.ofFloat(mLoaderContainer, "alpha", 1.0f, 0.0f);
            fadeOutAnima.setDuration(duration);
            fadeOutAnima.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }
                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    mLoaderContainer.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationCancel(Animator animation)
                {
                }
            });
            fadeOutAnima.start();
        }
    }
}
