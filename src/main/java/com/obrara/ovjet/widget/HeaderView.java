/*
 * Builds a reusable header bar with a left button slot, a centered title column (optional subtitle
 * above a text or image title), an optional message badge, and a right slot that holds either a
 * button, a custom view or a count button. The constructors inflate the base layout and create the
 * title column first, then read custom XML attributes through the same public setters that callers
 * use later. Each slot is created lazily and swapped out when a setter needs a different kind of
 * view. The left and right groups, not the buttons inside them, receive clicks, and one shared
 * listener routes those clicks by checking which view was tapped.
 */
package com.obrara.ovjet.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.animation.ViewAnimationUtil;
import com.obrara.ovjet.util.DensityUtil;

/**
 * Every slot setter removes the old child when the kind of view has to change, so a slot never
 * holds two stale children. The exception is the right slot, where the count button and the
 * ordinary right button are tracked in separate fields.
 */
public class HeaderView extends RelativeLayout
{
    /*
     * Interface
     */
    public interface OnHeaderViewListener
    {
        /**
         * Called when the left group is tapped, whether it currently holds text, an image or
         * nothing.
         */
        void onLeftButtonClick( HeaderView view );

        /**
         * Called when the right group is tapped; setRigthView does not register the group for
         * clicks, so it relies on an earlier setter having done so.
         */
        void onRightButtonClick( HeaderView view );
    }

    public interface OnTitleClickListener
    {
        /**
         * Fires only when the title view itself is tapped, for both the text title and the image
         * title.
         */
        void onTitleClick( HeaderView view );

        /**
         * Fires on a long press of the title; the long-click handlers return true, so a long press
         * does not also deliver onTitleClick.
         */
        void onTitleLongClick( HeaderView view );
    }

    /*
     * Member variables
     */
    private OnTitleClickListener mTitleListener;

    /**
     * Receives the left and right group clicks; may be null, in which case taps are ignored.
     */
    private OnHeaderViewListener mListener;

    /**
     * Parent of the left button and the real click target for it, so pressing anywhere in the
     * group counts.
     */
    private RelativeLayout mLeftGroup;

    /**
     * Container for the title column and the message badge; the background attribute and the 10dp
     * side padding apply here, not to the whole header.
     */
    private RelativeLayout mContentGroup;

    /**
     * Vertical column holding the subtitle at index 0 and the title after it, centered in the
     * content group.
     */
    private LinearLayout mTitleGroup;

    private RelativeLayout mRightGroup;

    private View mLine;

    /**
     * Either a text view or an ImageView, depending on the last title setter called; casts to
     * TextView elsewhere require the text form.
     */
    private View mTitle;

    private View mSubTitle;

    /**
     * Badge shown next to the title; created on the first setMsgCount call and afterwards only
     * shown or hidden.
     */
    private FTextView mMsgCount;

    /**
     * Each may hold a text button, an ImageButton or, for the right side, any caller-supplied
     * view; null means the slot is empty.
     */
    private View mLeftBtn, mRightBtn;

    /**
     * Right-side count button kept apart from mRightBtn; setRightCntBtnImage clears mRightBtn when
     * it installs this.
     */
    private FIconTextView mRightCountBtn;

    private boolean mIsLikeViewVisible = false;

    /*
     * Constructor
     */
    public HeaderView( Context context )
    {
        // Without attributes, the header starts empty apart from the inflated layout and the title
        // column.
        super( context );
        initView();
    }

    public HeaderView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        // initView must run first because the attribute setters add children to groups that it
        // looks up and creates.
        initView();
        initAttr( attrs );
    }

    /*
     * Initialize
     */
    public void setOnButtonListener( OnHeaderViewListener l )
    {
        // Replaces any earlier listener; passing null silences left and right taps.
        mListener = l;
    }

    public void setOnTitleClickListener( OnTitleClickListener l )
    {
        mTitleListener = l;
    }

    /**
     * Inflates the base layout into this view, then adds the title column programmatically so the
     * title setters can fill it later.
     */
    private void initView()
    {
        float density = getResources().getDisplayMetrics().density;

        LayoutInflater.from( getContext() ).inflate( R.layout.header_view_layout, this, true );
        mLine = findViewById( R.id.Header_line );
        mContentGroup = ( RelativeLayout ) findViewById( R.id.Header_ContentsLayout );
        // The density scale converts 10dp to pixels, with +0.5 rounding to the nearest pixel; at
        // density 2.0 this gives 20.5, which truncates to 20px per side, and at 1.5 it gives 15.5,
        // which truncates to 15px.
        mContentGroup.setPadding( ( int ) ( 10 * density + 0.5f ), 0, ( int ) ( 10 * density + 0.5f ), 0 );
        mLeftGroup = ( RelativeLayout ) findViewById( R.id.LeftGroup );
        mRightGroup = ( RelativeLayout ) findViewById( R.id.RightGroup );

        mTitleGroup = new LinearLayout( getContext() );
        mTitleGroup.setGravity( Gravity.CENTER );
        mTitleGroup.setOrientation( LinearLayout.VERTICAL );
        // fixed id so the message count can be placed to the right of the title group
        mTitleGroup.setId( 45253665 );

        LayoutParams layoutParam = new LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // Centering in the whole content group, not between the buttons, is why createTextTitle
        // pads the column by the button widths.
        layoutParam.addRule( RelativeLayout.CENTER_IN_PARENT );

        mContentGroup.addView( mTitleGroup, layoutParam );
    }

    /**
     * For each custom attribute, a resource reference is preferred; the raw string is read only
     * when no reference is given.
     */
    private void initAttr( AttributeSet attrs )
    {
        String nameSpace = "http://schemas.obrara.com/kiwi";

        int left = attrs.getAttributeResourceValue( nameSpace, "leftBtnText", 0 );
        boolean back = attrs.getAttributeBooleanValue( nameSpace, "leftBackBtn", true );

        if ( left != 0 )
        {
            // A resource reference wins; a literal string falls through to the else branch below.
            setLeftBtnText( getResources().getString( left ), back );
        }
        else
        {
            String leftText = attrs.getAttributeValue( nameSpace, "leftBtnText" );
            // If the attribute is absent, the value read here is null and setLeftBtnText removes
            // any left button, which at construction means nothing is added.
            setLeftBtnText( leftText, back );
        }

        int leftRid = attrs.getAttributeResourceValue( nameSpace, "leftBtnImage", 0 );
        if ( leftRid != 0 )
        {
            // Applied after the text, so when both are given, the ImageButton replaces the text
            // button because setLeftBtnImage discards any view that is not an ImageButton.
            setLeftBtnImage( leftRid );
        }

        int right = attrs.getAttributeResourceValue( nameSpace, "rightBtnText", 0 );
        if ( right != 0 )
        {
            String rightBtnText = getResources().getString( right );
            setRightBtnText( rightBtnText );
        }
        else
        {
            String rightBtnText = attrs.getAttributeValue( nameSpace, "rightBtnText" );
            // A missing rightBtnText yields null and leaves the right slot empty.
            setRightBtnText( rightBtnText );
        }

        int rightRid = attrs.getAttributeResourceValue( nameSpace, "rightBtnImage", 0 );
        if ( rightRid != 0 )
        {
            setRightBtnImage( rightRid );
        }

        int rigntCntRid = attrs.getAttributeResourceValue( nameSpace, "rightCntBtnImage", 0 );
        if ( rigntCntRid != 0 )
        {
            // Applied last among the right-side attributes, so it removes any right button set by
            // the text or image attributes just above.
            setRightCntBtnImage( rigntCntRid );
        }

        int rid = attrs.getAttributeResourceValue( nameSpace, "titleText", 0 );

        if ( rid == 0 )
        {
            String title = attrs.getAttributeValue( nameSpace, "titleText" );
            if ( title != null )
            {
                // A missing title is skipped rather than passed as null, so no empty title view is
                // ever created here.
                setTitle( title );
            }
        }
        else
        {
            // The resource id goes to setTitleText, which uses the text form of the title, unlike
            // setTitle(int), which builds an image title.
            setTitleText( rid );
        }

        int titleImage = attrs.getAttributeResourceValue( nameSpace, "titleImage", 0 );
        if ( titleImage != 0 )
        {
            // Processed after titleText, so an image title replaces any text title created above.
            setTitle( titleImage );
        }

        int bgResId = attrs.getAttributeResourceValue( nameSpace, "background", 0 );
        if ( bgResId != 0 )
        {
            if ( mContentGroup != null )
            {
                // The background is set on the content group only; setBGColor colors the whole
                // header instead.
                mContentGroup.setBackgroundResource( bgResId );
            }
        }
    }

    /*
     * default method
     */
    public void setLeftBtnText( String txt, boolean backBtnType )
    {
        // A null text removes the left button whatever its kind, including an ImageButton set
        // earlier.
        if ( txt == null )
        {
            if ( mLeftBtn != null )
            {
                mLeftGroup.removeView( mLeftBtn );
                mLeftBtn = null;
            }
        }
        else
        {
            // Only an existing FButton is reused; an ImageButton or another view is dropped and
            // rebuilt as text.
            if ( mLeftBtn != null && !( mLeftBtn instanceof FButton ) )
            {
                mLeftGroup.removeView( mLeftBtn );
                mLeftBtn = null;
            }
            if ( mLeftBtn == null )
            {
                // The fixed height of 29.3dp is converted to pixels by DensityUtil, and the width
                // wraps the text.
                LayoutParams layoutParam = new LayoutParams( LayoutParams.WRAP_CONTENT, DensityUtil.densityToPixel( getResources(), 29.3f ) );
                layoutParam.addRule( RelativeLayout.CENTER_VERTICAL );

                mLeftBtn = new FButton( getContext() );
                mLeftGroup.addView( mLeftBtn, layoutParam );
                // Clicks go to the group; the button is made non-clickable and mirrors the group's
                // pressed state, so the whole group area acts as one button.
                mLeftGroup.setOnClickListener( mButtonListener );
                mLeftBtn.setDuplicateParentStateEnabled( true );
                mLeftBtn.setClickable( false );

                ( ( FButton ) mLeftBtn ).setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12.7f );
                ( ( FButton ) mLeftBtn ).setTextColor( Color.WHITE );
            }
            ( ( Button ) mLeftBtn ).setText( txt );

        }
    }

    /**
     * The badge is built once and then only toggled; a count of 5 shows "5", while 0 or any
     * negative count hides it with GONE, so it takes no space.
     */
    public void setMsgCount( int count )
    {
        if ( mMsgCount == null )
        {

            LayoutParams layoutParam = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
            // Relies on the fixed id given to the title group in initView; without an id this rule
            // could not anchor the badge beside the title.
            layoutParam.addRule( RelativeLayout.RIGHT_OF, mTitleGroup.getId() );
            layoutParam.addRule( RelativeLayout.CENTER_VERTICAL );

            mMsgCount = new FTextView( getContext() );

            mMsgCount.setLayoutParams( layoutParam );
            mMsgCount.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12.0f );
            mMsgCount.setBackgroundResource( R.drawable.i_header_msg_bg );
            mMsgCount.setTextColor( Color.WHITE );

            mContentGroup.addView( mMsgCount );
        }

        if ( count > 0 )
        {
            mMsgCount.setText( "" + count );
            mMsgCount.setVisibility( View.VISIBLE );
        }
        else
        {
            mMsgCount.setVisibility( View.GONE );
        }

    }

    /**
     * Has no effect until setRightCntBtnImage has created the count button. The number is always
     * written, even 0, and only the on/off text state depends on the count being positive.
     */
    public void setLikeCount( int count )
    {
        if ( mRightCountBtn != null )
        {
            mRightCountBtn.setText( "" + count );

            if ( count > 0 )
            {
                mRightCountBtn.setTextOn( true );
            }
            else
            {
                mRightCountBtn.setTextOn( false );
            }
        }
    }

    public void hideBottomLine()
    {
        // GONE also frees the line's space in the layout, unlike INVISIBLE.
        mLine.setVisibility( GONE );
    }

    /**
     * The right counterpart of setLeftBtnText, but an existing right view is reused when it is any
     * Button, and the height wraps content instead of being fixed.
     */
    public void setRightBtnText( String txt )
    {
        if ( txt == null )
        {
            if ( mRightBtn != null )
            {
                mRightGroup.removeView( mRightBtn );
                mRightBtn = null;
            }
        }
        else
        {
            // An ImageButton is not a Button, so a right image button is removed here and replaced
            // by a text button.
            if ( mRightBtn != null && !( mRightBtn instanceof Button ) )
            {
                mRightGroup.removeView( mRightBtn );
                mRightBtn = null;
            }
            if ( mRightBtn == null )
            {
                mRightBtn = new FButton( getContext() );
                LayoutParams layoutParam = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
                layoutParam.addRule( RelativeLayout.CENTER_VERTICAL );
                layoutParam.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );

                mRightGroup.addView( mRightBtn, layoutParam );
                mRightGroup.setOnClickListener( mButtonListener );
                mRightBtn.setDuplicateParentStateEnabled( true );
                mRightBtn.setClickable( false );

                ( ( FButton ) mRightBtn ).setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12.7f );
                ( ( FButton ) mRightBtn ).setTextColor( Color.WHITE );
            }
            // Runs on every call, so this background overrides any background a reused button had
            // before.
            mRightBtn.setBackgroundResource( R.drawable.d_btn_header_complete );
            ( ( Button ) mRightBtn ).setText( txt );

        }
    }

    /**
     * The text controls the slot: a null txt removes the right button even when rid is non-zero,
     * and otherwise rid becomes the button's background behind the text.
     */
    public void setRightBtnImage( int rid, String txt )
    {
        if ( txt == null )
        {
            if ( mRightBtn != null )
            {
                mRightGroup.removeView( mRightBtn );
                mRightBtn = null;
            }
        }
        else
        {
            if ( mRightBtn != null && !( mRightBtn instanceof Button ) )
            {
                mRightGroup.removeView( mRightBtn );
                mRightBtn = null;
            }
            if ( mRightBtn == null )
            {
                mRightBtn = new FButton( getContext() );

                // Uses the same fixed 29.3dp height as the left text button, unlike
                // setRightBtnText, whose height wraps content.
                LayoutParams layoutParam = new LayoutParams( LayoutParams.WRAP_CONTENT, DensityUtil.densityToPixel( getResources(), 29.3f ) );
                layoutParam.addRule( RelativeLayout.CENTER_VERTICAL );
                layoutParam.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );

                mRightGroup.addView( mRightBtn, layoutParam );
                mRightGroup.setOnClickListener( mButtonListener );
                mRightBtn.setDuplicateParentStateEnabled( true );
                mRightBtn.setClickable( false );

                ( ( FButton ) mRightBtn ).setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12.7f );
                ( ( FButton ) mRightBtn ).setTextColor( Color.WHITE );
            }
            mRightBtn.setBackgroundResource( rid );
            ( ( Button ) mRightBtn ).setText( txt );
        }
    }

    /**
     * A zero id clears the left slot; any other id installs or reuses an ImageButton and shows the
     * image as its content.
     */
    public void setLeftBtnImage( int rid )
    {
        if ( rid == 0 )
        {
            if ( mLeftBtn != null )
            {
                mLeftGroup.removeView( mLeftBtn );
                mLeftBtn = null;
            }
        }
        else
        {
            if ( mLeftBtn != null && !( mLeftBtn instanceof ImageButton ) )
            {
                mLeftGroup.removeView( mLeftBtn );
                mLeftBtn = null;
            }
            if ( mLeftBtn == null )
            {

                mLeftBtn = new ImageButton( getContext() );
                LayoutParams layoutParam = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
                layoutParam.addRule( RelativeLayout.CENTER_VERTICAL );

                // The default button background is removed so only the image and its 2dp padding
                // are drawn.
                mLeftBtn.setBackgroundDrawable( null );
                int padding = DensityUtil.densityToPixel( getResources(), 2.0f );
                mLeftBtn.setPadding( padding, padding, padding, padding );

                mLeftGroup.addView( mLeftBtn, layoutParam );
                mLeftGroup.setOnClickListener( mButtonListener );
                mLeftBtn.setDuplicateParentStateEnabled( true );
                mLeftBtn.setClickable( false );
            }
            ( ( ImageButton ) mLeftBtn ).setImageResource( rid );
        }
    }

    /**
     * Shows rid as image content on a transparent ImageButton; a zero id removes whatever right
     * button exists.
     */
    public void setRightBtnImage( int rid )
    {
        if ( rid == 0 )
        {
            if ( mRightBtn != null )
            {
                mRightGroup.removeView( mRightBtn );
                mRightBtn = null;
            }
        }
        else
        {
            if ( mRightBtn != null && !( mRightBtn instanceof ImageButton ) )
            {
                mRightGroup.removeView( mRightBtn );
                mRightBtn = null;
            }
            if ( mRightBtn == null )
            {

                mRightBtn = new ImageButton( getContext() );
                LayoutParams layoutParam = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
                layoutParam.addRule( RelativeLayout.CENTER_VERTICAL );
                layoutParam.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );

                mRightBtn.setBackgroundDrawable( null );
                int padding = DensityUtil.densityToPixel( getResources(), 2.0f );
                mRightBtn.setPadding( padding, padding, padding, padding );

                mRightGroup.addView( mRightBtn, layoutParam );
                mRightGroup.setOnClickListener( mButtonListener );
                mRightBtn.setDuplicateParentStateEnabled( true );
                mRightBtn.setClickable( false );
            }
            ( ( ImageButton ) mRightBtn ).setImageResource( rid );
        }
    }

    /**
     * Like setRightBtnImage, but rid becomes the ImageButton's background, so the image is
     * stretched to the view rather than drawn as content.
     */
    public void setRightBtnImageBg( int rid )
    {
        if ( rid == 0 )
        {
            if ( mRightBtn != null )
            {
                mRightGroup.removeView( mRightBtn );
                mRightBtn = null;
            }
        }
        else
        {
            if ( mRightBtn != null && !( mRightBtn instanceof ImageButton ) )
            {
                mRightGroup.removeView( mRightBtn );
                mRightBtn = null;
            }
            if ( mRightBtn == null )
            {

                mRightBtn = new ImageButton( getContext() );
                LayoutParams layoutParam = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
                layoutParam.addRule( RelativeLayout.CENTER_VERTICAL );
                layoutParam.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );

                // The default background is not cleared here because the call below replaces it.
                int padding = DensityUtil.densityToPixel( getResources(), 2.0f );
                mRightBtn.setPadding( padding, padding, padding, padding );

                mRightGroup.addView( mRightBtn, layoutParam );
                mRightGroup.setOnClickListener( mButtonListener );
                mRightBtn.setDuplicateParentStateEnabled( true );
                mRightBtn.setClickable( false );
            }
            ( ( ImageButton ) mRightBtn ).setBackgroundResource( rid );
        }
    }

    /**
     * A zero id removes only the count button; a non-zero id first clears mRightBtn so the two
     * right-side views do not overlap.
     */
    public void setRightCntBtnImage( int resId )
    {
        if ( resId == 0 )
        {
            if ( mRightCountBtn != null )
            {
                mRightGroup.removeView( mRightCountBtn );
                mRightCountBtn = null;
            }
        }
        else
        {
            if ( mRightBtn != null )
            {
                mRightGroup.removeView( mRightBtn );
                mRightBtn = null;
            }
            if ( mRightCountBtn == null )
            {

                mRightCountBtn = new FIconTextView( getContext() );
                LayoutParams layoutParam = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
                layoutParam.addRule( RelativeLayout.CENTER_VERTICAL );
                layoutParam.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );

                int padding = DensityUtil.densityToPixel( getResources(), 2.0f );

                mRightCountBtn.setPadding( padding, padding, padding, padding );

                mRightGroup.addView( mRightCountBtn, layoutParam );
                mRightGroup.setOnClickListener( mButtonListener );
                mRightCountBtn.setDuplicateParentStateEnabled( true );
                mRightCountBtn.setClickable( false );
            }

            // Runs for both a new and a reused count button, so later calls only change the icon.
            mRightCountBtn.setImage( resId );
        }
    }

    /**
     * Both null and the empty string remove the subtitle, while setTitle removes the title only
     * for null.
     */
    public void setSubTitle( String title )
    {
        if ( title == null || title.length() == 0 )
        {
            if ( mSubTitle != null )
            {
                mTitleGroup.removeView( mSubTitle );
                mSubTitle = null;
            }
        }
        else
        {
            if ( mSubTitle != null && !( mSubTitle instanceof TextView ) )
            {
                mTitleGroup.removeView( mSubTitle );
                mSubTitle = null;
            }

            if ( mSubTitle == null )
            {
                mSubTitle = new FTextView( getContext() );
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
                // Index 0 puts the subtitle above the title in the vertical column, even when the
                // title was added first.
                mTitleGroup.addView( mSubTitle, 0, layoutParam );
                ( ( TextView ) mSubTitle ).setTextSize( TypedValue.COMPLEX_UNIT_DIP, 11 );
                ( ( TextView ) mSubTitle ).setTextColor( 0xFF333333 );
            }

            ( ( TextView ) mSubTitle ).setText( title );

        }
    }

    /**
     * Shared by the left group, the right group and both title forms; it matches the source by
     * identity, so a view not registered here produces no callback.
     */
    private OnClickListener mButtonListener = new OnClickListener()
    {

        @Override
        public void onClick( View v )
        {
            if ( mLeftGroup == v )
            {
                if ( mListener != null )
                {
                    mListener.onLeftButtonClick( HeaderView.this );
                }
            }
            else if ( mRightGroup == v )
            {
                if ( mListener != null )
                {
                    mListener.onRightButtonClick( HeaderView.this );
                }
            }
            else if ( v == mTitle )
            {
                if ( mTitleListener != null )
                {
                    mTitleListener.onTitleClick( HeaderView.this );
                }
            }
        }
    };

    /**
     * Creates the text title only if needed, reusing an existing text title and discarding an
     * image title, so callers can call it before every text update.
     */
    private void createTextTitle()
    {
        if ( mTitle != null && !( mTitle instanceof TextView ) )
        {
            mTitleGroup.removeView( mTitle );
            mTitle = null;
        }

        if ( mTitle == null )
        {
            // padding 값에 RightBtn과 LeftBtn의 값이 있으면 Title을 정중앙에 위치시킬수 있다.
            int padingLeft = 0;
            int padingRight = 0;

            if ( mLeftBtn != null )
            {
                // getWidth is 0 until the button has been laid out, as during construction, so the
                // padding is then 0. The padding is computed only when the title is created and is
                // not updated when buttons change later.
                padingLeft = mLeftBtn.getWidth();
            }

            if ( mRightBtn != null )
            {
                padingRight = mRightBtn.getWidth();
            }

            mTitle = new FTextView( getContext() );
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            // Adding at the current child count keeps the title below an existing subtitle.
            mTitleGroup.addView( mTitle, mTitleGroup.getChildCount(), layoutParam );
            mTitleGroup.setPadding( padingLeft, 0, padingRight, 0 );

            ( ( TextView ) mTitle ).setEllipsize( TextUtils.TruncateAt.END );
            ( ( TextView ) mTitle ).setTextSize( TypedValue.COMPLEX_UNIT_DIP, 18 );
            ( ( TextView ) mTitle ).setTextColor( 0xFF333333 );
            ( ( TextView ) mTitle ).setTypeface( Typeface.DEFAULT, Typeface.BOLD );
            ( ( TextView ) mTitle ).setSingleLine();

            mTitle.setOnClickListener( mButtonListener );
            mTitle.setOnLongClickListener( new OnLongClickListener()
            {

                @Override
                public boolean onLongClick( View v )
                {
                    if ( mTitleListener != null )
                    {
                        mTitleListener.onTitleLongClick( HeaderView.this );
                    }
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            } );
        }
    }

    /**
     * Unlike setTitle(int), a zero id is ignored here, so this method never removes the title.
     */
    public void setTitleImg( int imgResId )
    {
        if ( imgResId != 0 )
        {
            setTitle( imgResId );
        }
    }

    /**
     * Passing null removes the title view whatever its kind; any other string, including an empty
     * one, guarantees a text title.
     */
    public void setTitle( String title )
    {
        if ( title == null )
        {
            if ( mTitle != null )
            {
                mTitleGroup.removeView( mTitle );
                mTitle = null;
            }
        }
        else
        {
            createTextTitle();
            ( ( TextView ) mTitle ).setText( title );
        }
    }

    /**
     * Same rules as setTitle(String), but the text comes from a string resource id.
     */
    public void setTitleText( int rid )
    {
        if ( rid == 0 )
        {
            if ( mTitle != null )
            {
                mTitleGroup.removeView( mTitle );
                mTitle = null;
            }
        }
        else
        {
            createTextTitle();
            ( ( TextView ) mTitle ).setText( rid );
        }
    }

    /**
     * Zero for lmark or rmark means no icon on that side. Icons are given their intrinsic size as
     * bounds, which setCompoundDrawables needs in order to draw them, and passing null clears that
     * side.
     */
    public void setTitleText( int rid, int lmark, int rmark )
    {
        setTitleText( rid );
        Drawable leftIcon = null;
        Drawable rightIcon = null;
        if ( lmark != 0 )
        {
            leftIcon = getResources().getDrawable( lmark );
            leftIcon.setBounds( 0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight() );
        }

        if ( rmark != 0 )
        {
            rightIcon = getResources().getDrawable( rmark );
            rightIcon.setBounds( 0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight() );
        }

        ( ( TextView ) mTitle ).setCompoundDrawables( leftIcon, null, rightIcon, null );
    }

    /**
     * Same icon handling as setTitleText(int, int, int), but for a literal title string.
     */
    public void setTitle( String title, int lmark, int rmark )
    {
        setTitle( title );
        Drawable leftIcon = null;
        Drawable rightIcon = null;
        if ( lmark != 0 )
        {
            leftIcon = getResources().getDrawable( lmark );
            leftIcon.setBounds( 0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight() );
        }

        if ( rmark != 0 )
        {
            rightIcon = getResources().getDrawable( rmark );
            rightIcon.setBounds( 0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight() );
        }

        ( ( TextView ) mTitle ).setCompoundDrawables( leftIcon, null, rightIcon, null );
    }

    /**
     * The left drawable is sized to a width-by-width square; a null drawable clears the left icon.
     * Vertical centering keeps the icon in line with the text.
     */
    public void setTitle( String title, Drawable left, int width, float density )
    {
        setTitle( title );
        if ( left != null )
        {
            left.setBounds( 0, 0, width, width );
        }
        ( ( TextView ) mTitle ).setCompoundDrawables( left, null, null, null );
        ( ( TextView ) mTitle ).setGravity( Gravity.CENTER_VERTICAL );
    }

    /**
     * Both drawables keep their intrinsic sizes; either may be null to leave that side empty.
     */
    public void setTitle( String title, Drawable mark, Drawable right )
    {
        setTitle( title );
        if ( mark != null )
        {
            mark.setBounds( 0, 0, mark.getIntrinsicWidth(), mark.getIntrinsicHeight() );
        }
        if ( right != null )
        {
            right.setBounds( 0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight() );
        }

        ( ( TextView ) mTitle ).setCompoundDrawables( mark, null, right, null );
        ( ( TextView ) mTitle ).setGravity( Gravity.CENTER_VERTICAL );
    }

    /**
     * Colors the whole header, unlike the background attribute, which targets only the content
     * group.
     */
    public void setBGColor( int color )
    {
        this.setBackgroundColor( color );
    }

    /**
     * Requires a text title to exist; an image title or no title fails the cast.
     */
    public void setTitleTextColor( int color )
    {
        ( ( TextView ) mTitle ).setTextColor( color );
    }

    /**
     * Builds an image title, replacing a text title. A zero id removes any title, which differs
     * from setTitleImg.
     */
    public void setTitle( int rid )
    {
        if ( rid == 0 )
        {
            if ( mTitle != null )
            {
                mTitleGroup.removeView( mTitle );
                mTitle = null;
            }
        }
        else
        {
            if ( mTitle != null && !( mTitle instanceof ImageView ) )
            {
                mTitleGroup.removeView( mTitle );
                mTitle = null;
            }
            if ( mTitle == null )
            {
                mTitle = new ImageView( getContext() );
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
                // Appended after any subtitle, like the text title, but the column is not padded
                // here.
                mTitleGroup.addView( mTitle, mTitleGroup.getChildCount(), layoutParam );


                mTitle.setOnClickListener( mButtonListener );
                mTitle.setOnLongClickListener( new OnLongClickListener()
                {

                    @Override
                    public boolean onLongClick( View v )
                    {
                        if ( mTitleListener != null )
                        {
                            mTitleListener.onTitleLongClick( HeaderView.this );
                        }
                        return true;
                    }
                } );

            }
            ( ( ImageView ) mTitle ).setImageResource( rid );
        }
    }

    /*
     * Getter,,,,,,,,
     */
    public View getLeftButtonView()
    {
        // May be null, an FButton or an ImageButton, depending on the last left-slot setter.
        return mLeftBtn;
    }

    public View getRightButtonView()
    {
        // Does not return the count button, which is kept in its own field.
        return mRightBtn;
    }

    public void setVisibleRightBtn()
    {
        if ( mRightGroup != null )
        {
            // Acts on the whole group, so the button and the count button are shown together.
            mRightGroup.setVisibility( VISIBLE );
        }
    }

    public void setInvisibleRightBtn()
    {
        if ( mRightGroup != null )
        {
            // INVISIBLE keeps the group's space, so the centered title does not shift when the
            // button is hidden.
            mRightGroup.setVisibility( INVISIBLE );
        }
    }

    /**
     * The view must already carry RelativeLayout.LayoutParams, because the rules are added to its
     * own params and addView keeps them. Only mRightBtn is replaced; a count button stays in
     * place.
     */
    public void setRightView( View v )
    {
        if ( mRightBtn != null )
        {
            mRightGroup.removeView( mRightBtn );
        }
        mRightBtn = v;
        ( ( LayoutParams ) mRightBtn.getLayoutParams() ).addRule( RelativeLayout.CENTER_VERTICAL );
        ( ( LayoutParams ) mRightBtn.getLayoutParams() ).addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        // Unlike the other setters, the view is added with its existing params rather than new
        // ones.
        mRightGroup.addView( v );
        mRightGroup.setOnClickListener( mButtonListener );
        mRightBtn.setDuplicateParentStateEnabled( true );
        mRightBtn.setClickable( false );
    }

    /**
     * Builds fresh params of w by h, so the view needs no params of its own. Unlike setRightView,
     * it does not register the group click or disable the view's own clicks.
     */
    public void setRigthView( View v, int w, int h )
    {
        if ( mRightBtn != null )
        {
            mRightGroup.removeView( mRightBtn );
        }
        mRightBtn = v;
        LayoutParams layoutParam = new LayoutParams( w, h );
        layoutParam.addRule( RelativeLayout.CENTER_VERTICAL );
        layoutParam.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        mRightGroup.addView( mRightBtn, layoutParam );
    }

    /**
     * The flag is stored even when no count button exists, while the visibility change reaches the
     * count button only when it is present.
     */
    public void setLikeViewState( boolean isVisible )
    {
        mIsLikeViewVisible = isVisible;

        if ( mRightCountBtn != null )
        {
            mRightCountBtn.setCancelBtnVisible( isVisible );
        }

    }

    /**
     * Does nothing without a right button. A null animation hands the button to
     * ViewAnimationUtil.repeatFadeInAnimation, while any other animation is started directly on
     * the button.
     */
    public void startRightBtnFadeInAnimation( Animation anim )
    {
        if ( mRightBtn != null )
        {
            if ( anim == null )
            {
                ViewAnimationUtil.repeatFadeInAnimation( getContext(), mRightBtn, null );
            }
            else
            {
                mRightBtn.startAnimation( anim );
            }
        }
    }

    /**
     * Replaces the right button's background with the frame animation resource and starts it if
     * the resulting background is present; the cast assumes that resource yields an
     * AnimationDrawable.
     */
    public void startRightBtnFrameAnimation()
    {
        if ( mRightBtn != null )
        {
            mRightBtn.setBackgroundResource( R.anim.a_loc_change_btn_animation );
            AnimationDrawable frameAni = ( AnimationDrawable ) mRightBtn.getBackground();
            if ( frameAni != null )
            {
                frameAni.start();
            }
        }
    }
}
