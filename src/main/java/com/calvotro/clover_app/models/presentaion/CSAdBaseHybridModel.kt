/*
 * Builds a popup ad's view tree from a model tree whose subclasses each describe one kind of
 * content, and sizes it against a base width in dp. generateHybridView inflates the card frame and
 * sets up the close button. It passes each child model to generateContentView, which picks a view
 * by the model's subtype, applies margins and gravity, and posts any effect. It then measures the
 * whole tree and scales it down if it is larger than the screen. The companion var
 * currentBaseWidth is written by generateHybridView and read when an image has no width of its
 * own, so it must be set before children are built. Effects are sensor parallax, repeated
 * rotation, and a looping image scroll drawn through an image matrix.
 */
package com.calvotro.clover_app.models.presentaion

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.doOnDetach
import androidx.core.view.doOnLayout
import com.calvotro.clover_app.CSVideoView
import com.calvotro.clover_app.R
import com.calvotro.clover_app.helpers.CSAppImageLoader
import com.calvotro.clover_app.helpers.DimenHelper
import com.calvotro.clover_app.helpers.asBoolean
import com.calvotro.clover_app.helpers.asColor
import com.calvotro.clover_app.helpers.click
import com.calvotro.clover_app.helpers.dp
import com.calvotro.clover_app.helpers.presentation.CSPresentationManager
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.gson.annotations.JsonAdapter
import kotlin.math.min

/**
 * One node of the ad tree. The root carries size, close-button and card settings, and children are
 * subclasses that the generator tells apart with `is` checks.
 */
open class CSAdBaseHybridModel (
    val style:String? = null,
){

    /**
     * Design width in dp for the root. It is converted to px for the root layout params, for the
     * exact measure width and for currentBaseWidth.
     */
    var base_width:Double = 414.0

    var base_scale:Double = 3.0

    var radius: Int? = null

    /**
     * Child nodes in drawing order. They are read through CSHybridListSerializer so that each
     * entry becomes its own subclass.
     */
    @JsonAdapter(CSHybridListSerializer::class)
    var views: List<CSAdBaseHybridModel>? = null

    /**
     * Defaults to an instance, so the close-button setup in generateHybridView runs unless the
     * data sets this to null explicitly.
     */
    var close: CSHybridClose? = CSHybridClose()

    var layout: CSHybridLayout? = null

    var effect: CSHybridEffect? = null

    var bg: CSHybridBg? = null


    companion object{

        /**
         * Root width in px for the ad being built. It is overwritten by each generateHybridView
         * call and used by image children that give no width.
         */
        var currentBaseWidth = 414.dp

        /**
         * The SensorManager is fetched on first use from CSPresentationManager.context, so it is
         * only looked up when an interpolating effect registers listeners.
         */
        private val sensorManagerLazy: Lazy<SensorManager> = lazy {
            val context = CSPresentationManager.context
            context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        }

        private val sensorManager: SensorManager
            get() = sensorManagerLazy.value

        /**
         * Returns the measured and laid-out root view. eventCallback fires on a close tap and also
         * after a tap on the card, which first opens contentUrl when one is given.
         */
        fun generateHybridView(hybridModel: CSAdBaseHybridModel, contentUrl: String? = null, eventCallback: (() ->Unit)?): View{

            // Set before any child is generated, because generateContentView falls back to this
            // width for images.
            currentBaseWidth = hybridModel.base_width.toInt().dp
            // The view is inflated with no parent, so it has no layout params until the explicit
            // assignment below.
            val baseView = LayoutInflater.from(CSPresentationManager.context).inflate(R.layout.cs_ad_presentation_layout, null);
            val params = ViewGroup.MarginLayoutParams(
                hybridModel.base_width.toInt().dp,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            baseView.layoutParams = params
            val inflater = LayoutInflater.from(baseView.context)
            //单独处理关闭按钮
            val viewClose = baseView.findViewById<ViewGroup>(R.id.view_close)
            viewClose.click {
                eventCallback?.invoke()
            }
            // Close margins are given in dp. The countdown text shows only when countdown is
            // positive, for example 5 shows "5", and 0 or less hides it.
            hybridModel.close?.let {
                (viewClose.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = it.top.dp
                    rightMargin = it.right.dp
                    bottomMargin = it.bottom.dp
                }
                val textClose = baseView.findViewById<TextView>(R.id.text_close)
                textClose.text = it.title
                val textCountdown = baseView.findViewById<TextView>(R.id.text_countdown)
                if (it.countdown > 0){
                    textCountdown.text = it.countdown.toString()
                }else {
                    textCountdown.visibility = View.GONE
                }
            }


            val containerDialog = baseView.findViewById<CardView>(R.id.container_dialog)
            // With a radius of, for example, 12, the card gets 12dp corners, 2dp elevation and a
            // white background. Without one, the card keeps its layout defaults.
            hybridModel.radius?.let {
                containerDialog.radius = it.dp.toFloat()
                containerDialog.cardElevation = 2.dp.toFloat()
                containerDialog.setCardBackgroundColor(Color.WHITE)
            }

            // Children are added in list order, so later ones draw above earlier ones in the card.
            // A child whose generator returns null is skipped.
            hybridModel.views?.forEach model@{model ->
                val modelView = generateContentView(model, null, inflater);
                if (modelView != null){
                    containerDialog.addView(modelView)
                }

            }
            // A tap anywhere on the card counts as a content tap, unless a child consumes the
            // touch itself.
            containerDialog.click {
                contentUrl?.let { CSPresentationManager.openUrl(it) }
                eventCallback?.invoke()
            }


            // An exact width with unspecified height yields the content's natural height, which is
            // needed for the fit check below.
            baseView.measure(
                View.MeasureSpec.makeMeasureSpec(hybridModel.base_width.toInt().dp, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            baseView.layout(0,0,baseView.measuredWidth, baseView.measuredHeight)

            // The height limit is the screen height minus 32dp. The width limit is the full screen
            // width.
            val maxHeight = DimenHelper.getScreenHeight(CSPresentationManager.context) - (8 * 4).dp
            val maxWidth = DimenHelper.getScreenWidth(CSPresentationManager.context)

            // The unscaled measured size is kept as the layout size, and scale shrinks the view
            // visually. Example: measured 1080x1200 with limits 1080x1000 gives scaleY 0.833 and
            // scaleX 1.0. The smaller value, 0.833, is applied to both axes, so the aspect ratio
            // is kept.
            if (baseView.measuredHeight > maxHeight || baseView.measuredWidth > maxWidth) {
                val resizeParams = ViewGroup.MarginLayoutParams(baseView.measuredWidth, baseView.measuredHeight)
                baseView.layoutParams = resizeParams

                val scaleY = maxHeight.toFloat() / baseView.measuredHeight
                val scaleX = maxWidth.toFloat() / baseView.measuredWidth
                val scale = min(scaleY, scaleX)

                baseView.scaleX = scale
                baseView.scaleY = scale

                // In the same example, translateY = -(1200-1000)/2 = -100 px. It is applied only
                // when negative, that is, only on an axis that overflowed.
                val translateY = -(baseView.measuredHeight - maxHeight)/2.0f
                if (translateY < 0) {
                    baseView.translationY = translateY
                }

                val translateX = -(baseView.measuredWidth - maxWidth)/2.0f
                if (translateX < 0) {
                    baseView.translationX = translateX
                }
            }

            return baseView
        }

        /**
         * Builds a header image, a title, a subtitle, a main container and a bottom container.
         * Text sizes are given in sp.
         */
        private fun generateTitleSubTitleView(model: CSTitleSubTitleHybridView, inflater: LayoutInflater): View {
            val view = inflater.inflate(R.layout.cs_hybrid_title_subtitle, null);

            //处理title
            val textTitle = view.findViewById<TextView>(R.id.text_title)
            textTitle.text = model.title
            textTitle.setTextColor(model.title_color.asColor())
            textTitle.textSize = model.title_size.toFloat()

            //处理副标题
            val textSubTitle = view.findViewById<TextView>(R.id.text_sub_title)
            textSubTitle.text = model.subtitle
            textSubTitle.setTextColor(model.subtitle_color.asColor())
            textSubTitle.textSize = model.subtitle_size.toFloat()

            val imageHeader = view.findViewById<ImageView>(R.id.image_header)
            val loader = CSAppImageLoader.getInstance()
            // If the loader instance is null, the header image is left empty.
            loader?.displayImage(imageHeader, model.header)

            // insets are read as [top, left, bottom, right]. Example: [10, 20, 30, 40] gives
            // padding left 20dp, top 10dp, right 40dp and bottom 30dp. Missing entries count as 0.
            model.insets?.let {
                view.setPadding(
                    (it.getOrNull(1) ?: 0).dp,
                    (it.getOrNull(0) ?: 0).dp,
                    (it.getOrNull(3) ?: 0).dp,
                    (it.getOrNull(2) ?: 0).dp,
                )
            }

            //处理主内容
            val containerMain = view.findViewById<ViewGroup>(R.id.layout_main_container)
            // Negative side margins equal to the left and right insets make the main container
            // span the full width despite the padding. For example, insets [0, 16, 0, 16] give
            // margins of -16dp.
            model.main_container?.let { main_container ->
                (containerMain.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    //容器的左右间距抵消外层的留白
                    model.insets?.let {
                        leftMargin = -(it.getOrNull(1) ?: 0).dp;
                        rightMargin = -(it.getOrNull(3) ?: 0).dp;
                    }
                }
                main_container.views?.forEach model@{ result ->
                    val childView = generateContentView(result, main_container, inflater);
                    if (childView != null) {
                        // Images marked inside get no ratio height in generateContentView. After
                        // the first layout they take the main container's measured height, and
                        // requestLayout applies the change.
                        if (result is CSImageHybridView && (result.layout?.inside ?: false)) {
                            //布局完成后再使用容器的高度
                            view.doOnLayout {
                                childView.layoutParams.height = containerMain.measuredHeight
                                containerMain.requestLayout()
                            }
                        }
                        containerMain.addView(childView)
                    }
                }
            }


            //处理底部内容
            val containerBottom = view.findViewById<ViewGroup>(R.id.layout_bottom_container)
            // Bottom children are appended in order, without the inset compensation used for the
            // main container.
            model.bottom_container?.let { bottom_container ->
                bottom_container.views?.forEach model@{ result ->
                    val childView = generateContentView(result, bottom_container, inflater);
                    if (childView != null) containerBottom.addView(childView)
                }
            }

            return view;
        }

        /**
         * 生成内容页面
         */
        private fun generateContentView(model: CSAdBaseHybridModel, superModel: CSContainerHybridView?, inflater: LayoutInflater):View? {
            var modelView: View? = null
            if (model is CSTitleSubTitleHybridView) {
                modelView = generateTitleSubTitleView(model, inflater);
            } else if (model is CSImageHybridView) {
                val imageView = inflater.inflate(R.layout.cs_hybrid_image, null) as ShapeableImageView
                modelView = imageView
                    // A model with no url drops the inflated image and produces no child at all.
                    val urlString = model.url ?: return null
                    //设置阴影颜色
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        superModel?.shadow_Color?.let {
                            imageView.outlineSpotShadowColor = it.asColor()
                        }
                    }
                    //设置阴影大小
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        superModel?.shadow_raduis?.let {
                            imageView.elevation = it.toFloat()
                        }
                    }
                    //设置圆角
                    superModel?.radius?.let {
                        imageView.shapeAppearanceModel = ShapeAppearanceModel.builder()
                            .setAllCorners(CornerFamily.ROUNDED, it.dp.toFloat()).build()
                    }
                    // Example: width 200 gives 200dp. A width of 0 uses the root width in px. The
                    // height starts at 0 and is set from the bitmap below or by layout.height.
                    val imageWidth =  if (model.width > 0) model.width.dp else currentBaseWidth
                    imageView.layoutParams = FrameLayout.LayoutParams(imageWidth, 0)
                    //获取图片,测量图片的高度
                    val loader = CSAppImageLoader.getInstance()
                    // The bitmap is fetched synchronously while the view is built. If it is null,
                    // the image stays empty, with height 0 unless the layout block sets one.
                    val bitmap = loader?.getImageFromCacheOrDownload(urlString)
                    if (bitmap != null) {
                        if (!(model.layout?.inside ?: false)) {
                            // Height = width / (bitmap width / bitmap height). Example: a 1000x500
                            // bitmap has ratio 2, so a view 828 px wide gets a height of 414 px.
                            imageView.measure(View.MeasureSpec.makeMeasureSpec(imageWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                            val imageRatio = bitmap.width.toFloat() / bitmap.height
                            val imageViewRatio = imageView.measuredWidth.toFloat() / imageRatio
                            // 设置 ImageView 的高度
                            imageView.layoutParams.height = imageViewRatio.toInt()
                        }
                        imageView.setImageBitmap(bitmap)

                        // The translation effect is posted so that it runs after layout, when
                        // measured sizes exist. dealWithEffect ignores "translation", so this is
                        // its only trigger.
                        model.effect?.let { effect ->
                            if (effect.name == "translation") {
                                imageView.post {
                                    dealWithTranslationEffect(effect, bitmap, imageView)
                                }
                            }
                        }


                    }


            } else if (model is CSConfirmButtonHybridView) {
                // Shadow color needs API 28 and elevation needs API 21, so older devices show the
                // button without them.
                val textView = inflater.inflate(R.layout.cs_hybrid_text_confirm, null) as TextView
                modelView = textView
                textView.text = model.title
                textView.setTextColor(model.title_color.asColor())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    textView.outlineSpotShadowColor = model.shadow_color.asColor()

                }
                //设置阴影大小
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textView.elevation = model.shadow_height.toFloat()
                }
            } else if (model is CSBackgroundHybridView) {
                // The background view fills its parent, so it only covers the area other children
                // give the card.
                val imageBack = inflater.inflate(R.layout.cs_hybrid_background, null) as ShapeableImageView
                modelView = imageBack
                imageBack.setBackgroundColor(model.bg_color.asColor())
                imageBack.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            } else if (model is CSVideoPlayerHybridView) {
                // Devices at API 24 or lower get no video view, and the parent skips it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    return null
                }
                val videoPlayer = inflater.inflate(
                    R.layout.cs_hybrid_video,
                    null
                ) as CSVideoView
                modelView = videoPlayer
                videoPlayer.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                model.url?.let {
                    val uri = Uri.parse(it)
                    //参数处理
                    val autoRepeat = uri.getQueryParameter("autorepeat") ?: "1"
                    val mute = uri.getQueryParameter("mute") ?: "1"
                    val gravity = uri.getQueryParameter("gravity") ?: "0"
                    val control = uri.getQueryParameter("control") ?: "0"

                    videoPlayer.setForceHideControlView(!control.asBoolean())

                    //是否静音
                    videoPlayer.setForceMuteVideo(mute.asBoolean())
                    //循环播放
                    videoPlayer.setAutoRepeat(autoRepeat.asBoolean())
                    //缩放方式
                    val scaleType  = when (gravity) {
                        "1" -> CSVideoView.CSScaleType.CENTER_CLIP
                        "2" -> CSVideoView.CSScaleType.FIT_XY
                        else -> CSVideoView.CSScaleType.CENTER_INSIDE
                    }
                    videoPlayer.setScaleType(scaleType)
                    videoPlayer.showVideo(CSVideoView.CSLayoutType.PART, it, false)

                }

            } else if (model is CSWebHybridView) {
                val webView = inflater.inflate(
                    R.layout.cs_hybrid_web,
                    null
                ) as WebView
                modelView = webView
                webView.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                model.url?.let {
                    webView.loadUrl(it)
                }

            }

            //添加约束
            model.layout?.let { layout ->
                val layoutParams = (modelView?.layoutParams ?: FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )) as FrameLayout.LayoutParams
                layoutParams.leftMargin = layout.left?.dp ?: 0
                layoutParams.topMargin = layout.top?.dp ?: 0
                layoutParams.rightMargin = layout.right?.dp ?: 0
                layoutParams.bottomMargin = layout.bottom?.dp ?: 0
                //自适应位置填充
                layoutParams.gravity = Gravity.CENTER
                if (layout.left != null) {
                    //不固定右侧
                    if (layout.right == null) {
                        layoutParams.gravity = Gravity.LEFT
                    }
                } else if (layout.right != null) { //不固定左侧
                    layoutParams.gravity = Gravity.RIGHT
                }
                if (layout.top != null) { //不固定底部
                    if (layout.bottom == null) {
                        layoutParams.gravity = Gravity.TOP
                    }
                } else if (layout.bottom != null) {
                    layoutParams.gravity = Gravity.BOTTOM
                }
                // An explicit width or height in dp replaces the size chosen above, including an
                // image's ratio height.
                layout.width?.let {
                    layoutParams.width = it.toInt().dp
                }
                layout.height?.let {
                    layoutParams.height = it.toInt().dp
                }

                //更新布局
                modelView?.layoutParams = layoutParams
            }


            // Posting delays the effect until the view is attached and laid out, so effects can
            // rely on measured sizes and a window.
            modelView?.let { contentView ->
                contentView.post {
                    model.effect?.let { effect ->
                        dealWithEffect(effect, contentView)
                    }
                }
            }



            return modelView
        }

        //根据配置进行二次处理
        fun dealWithEffect(effect: CSHybridEffect, view: View){
            when(effect.name){   //处理各种特效
                "interpolating" -> {
                    dealWithInterpolatingEffect(effect, view);
                }
                "rotation" -> {
                    dealWithRotationEffect(effect, view);
                }
                "translation" -> {} //滚动特效单独处理
                else -> {}
            }
        }

        /**
         * At least one of range_h and range_v must be nonzero. The listener keeps the latest
         * accelerometer and magnetic readings and recomputes the offset on every event from either
         * sensor.
         */
        private fun dealWithInterpolatingEffect(effect: CSHybridEffect, view: View) {
            if (effect.name != "interpolating") return
            //对应属性必须有一个不为空
            if (effect.range_h == 0 && effect.range_v == 0) return
            val myListener = object : SensorEventListener {
                private var accelerometerValues = FloatArray(3)
                private var magneticFieldValues = FloatArray(3)

                override fun onSensorChanged(event: SensorEvent?) {
                    val sensorEvent = event ?: return
                    when (sensorEvent.sensor.type) {
                        Sensor.TYPE_ACCELEROMETER -> accelerometerValues = sensorEvent.values.clone()
                        Sensor.TYPE_MAGNETIC_FIELD -> magneticFieldValues = sensorEvent.values.clone()
                    }
                    applyInterpolatingEffect(effect, accelerometerValues, magneticFieldValues, view)
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
            }
            // Both sensors report at the game rate to one listener. The offset is recomputed with
            // whichever readings are newest.
            sensorManager.registerListener(myListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)
            sensorManager.registerListener(myListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME)
            // The readings stop when the ad's view leaves the window, as its popup closes.
            view.doOnDetach { sensorManager.unregisterListener(myListener) }
        }

        /**
         * Spins the view a full turn each cycle, clockwise when clockwise is true. Example:
         * duration 3 gives 3000 ms per turn, and repeatCount 10 gives 11 turns, 33 s in total. A
         * null clockwise or a duration of 0 disables the effect.
         */
        private fun dealWithRotationEffect(effect: CSHybridEffect, view: View){
            if (effect.name != "rotation") return
            //已经是静止状态

            if (effect.clockwise == null || effect.duration == 0) return
            val angle = if(effect.clockwise!!) 360.00f else -360.00f
            val animator =  ValueAnimator.ofFloat(0f, 1f)
            animator.duration = effect.duration.times(1000L)
            animator.repeatCount = 10
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener {
                view.rotation = angle * (it.animatedValue as Float)
            }
            animator.start()
            // The running animator is handed to CSPresentationManager.
            CSPresentationManager.addAnimator(animator)

        }

        /**
         * Orientation from the two sensors gives pitch in radians (index 1, ±π/2) and roll (index
         * 2, ±π). These are turned into degrees and scaled to about -1..1. Example: roll 45° gives
         * 0.25, and with range_h 40 that makes moveX = 10dp.
         */
        fun applyInterpolatingEffect(effect: CSHybridEffect, accelerometerValues: FloatArray, magneticFieldValues: FloatArray, targetView: View) {
            val values = FloatArray(3)
            val r = FloatArray(9)
            SensorManager.getRotationMatrix(r, null, accelerometerValues, magneticFieldValues)
            SensorManager.getOrientation(r, values)
            values[1] = Math.toDegrees(values[1].toDouble()).toFloat()
            values[2] = Math.toDegrees(values[2].toDouble()).toFloat()
            val rollFactor = values[2] / 180.0f
            val pitchFactor = values[1] / 90.0f

            val threshold = 2.dp.toFloat()
            val moveX = rollFactor * effect.range_h.dp
            val moveY = pitchFactor * effect.range_v.dp
            // Each axis follows only when its new target is more than 2dp from the current
            // offset. Smaller changes, as from sensor noise, are left unapplied.
            val deltaX = Math.abs(moveX - targetView.translationX)
            val deltaY = Math.abs(moveY - targetView.translationY)
            if (deltaX > threshold){
                targetView.setTranslationX(moveX)
            }

            if (deltaY > threshold){
                targetView.translationY = moveY
            }

        }

        /**
         * Scrolls the image endlessly inside a fixed-size view. It needs measured sizes, which is
         * why it is posted. A nonzero axis_v picks vertical scrolling, which takes precedence over
         * axis_h. Axis values other than -1 and 1 give from and to offsets of 0, so nothing moves.
         */
        fun dealWithTranslationEffect(effect: CSHybridEffect, originBitmap: Bitmap, resultView: ImageView) {
            if (effect.name != "translation") return
            //已经是静止状态
            if (effect.axis_h == 0 && effect.axis_v == 0) return
            val viewWidth = resultView.measuredWidth
            val viewHeight = resultView.measuredHeight
            val bitmapWidth = originBitmap.width
            val bitmapHeight = originBitmap.height
            val viewRatio = viewWidth.toFloat() / viewHeight
            val bitmapRatio = bitmapWidth.toFloat() / bitmapHeight
            val viewLayoutParams = resultView.layoutParams
            // Fixing the layout size to the measured px keeps the view from resizing when the
            // doubled bitmap replaces the original.
            viewLayoutParams.width = resultView.measuredWidth
            viewLayoutParams.height = resultView.measuredHeight

            val animator = ValueAnimator.ofFloat(0f, 1f)
            // duration is given in seconds per cycle. The animator runs 11 cycles in total and is
            // registered with CSPresentationManager.
            animator.duration = effect.duration.times(1000L)
            animator.repeatCount = 10
            animator.interpolator = LinearInterpolator()
            CSPresentationManager.addAnimator(animator)
            val newMatrix = Matrix()
            val newBitmap: Bitmap
            // Vertical scrolling requires the bitmap to be no wider, relative to its height, than
            // the view. Two stacked copies let the scroll pass from one copy into the next without
            // a visible seam.
            if (effect.axis_v != 0) {
                if (bitmapRatio > viewRatio) {
                    return
                }
                newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight * 2, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(newBitmap)
                canvas.drawBitmap(originBitmap, 0f, 0f, null)
                canvas.drawBitmap(originBitmap, 0f, bitmapHeight.toFloat(), null)
                var onceCount = 0
                var toValue = 0f
                // The scale fills the view's width. Example: a 800x400 view with a 400x1000 bitmap
                // gives scale 2 and a scaled image height of 2000.
                val scaleX = viewWidth.toFloat() / bitmapWidth
                val scaleY = scaleX
                newMatrix.setScale(scaleX, scaleY)

                var fromValue = 0f
                // With the example numbers, axis_v -1 starts at -1600, with the bottom of the
                // first copy at the view's bottom, and moves 2000 up. axis_v 1 starts at -2000,
                // showing the second copy's top, and moves down to 0. Each cycle ends on the frame
                // it started with.
                when (effect.axis_v) {
                    -1 -> {
                        fromValue = -(bitmapHeight * scaleY - viewHeight)
                        toValue = -bitmapHeight * scaleY
                    }

                    1 -> {
                        fromValue = -bitmapHeight * scaleY
                        toValue = bitmapHeight * scaleY
                    }
                }
                newMatrix.postTranslate(0f, fromValue)
                // Every frame starts from a copy of the base matrix and adds a fraction of
                // toValue, so the base itself is not changed by animation.
                animator.addUpdateListener { animation ->
                    val matrix = Matrix(newMatrix)
                    matrix.postTranslate(0f, toValue * (animation.animatedValue as Float))
                    resultView.imageMatrix = matrix
                }
                // On each repeat the base matrix is rebuilt with the same scale and start offset.
                // Because scaleX equals scaleY, this matches its first state.
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationRepeat(animation: Animator) {
                        onceCount++
                        newMatrix.setScale(scaleY, scaleY)
                        newMatrix.postTranslate(0f, fromValue)
                    }
                })
            }else {
                // Horizontal scrolling requires the bitmap to be at least as wide, relative to its
                // height, as the view. The copies sit side by side and the scale fills the view's
                // height.
                if (bitmapRatio < viewRatio) {
                    return
                }
                newBitmap = Bitmap.createBitmap(bitmapWidth * 2, bitmapHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(newBitmap)
                canvas.drawBitmap(originBitmap, 0f, 0f, null)
                canvas.drawBitmap(originBitmap, bitmapWidth.toFloat(), 0f, null)

                var onceCount = 0
                var toValue = 0f
                val scaleX = viewHeight.toFloat() / bitmapHeight
                val scaleY = scaleX
                newMatrix.setScale(scaleX, scaleY)

                var fromValue = 0f
                // This mirrors the vertical case. -1 starts with the first copy's right edge at
                // the view's right edge and moves left by one scaled width. 1 starts on the second
                // copy and moves right to 0.
                when (effect.axis_h) {
                    -1 -> {
                        fromValue = -(bitmapWidth * scaleX - viewWidth)
                        toValue = -bitmapWidth * scaleX
                    }
                    1 -> {
                        fromValue = -bitmapWidth * scaleX
                        toValue = bitmapWidth * scaleX
                    }
                }
                newMatrix.postTranslate(fromValue, 0f)
                animator.addUpdateListener { animation ->
                    val matrix = Matrix(newMatrix)
                    matrix.postTranslate(toValue * (animation.animatedValue as Float), 0f)
                    resultView.imageMatrix = matrix
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationRepeat(animation: Animator) {
                        onceCount++
                        newMatrix.setScale(scaleY, scaleY)
                        newMatrix.postTranslate(fromValue, 0f)
                    }
                })
            }
            // MATRIX scale type is needed for imageMatrix to take effect, and the start offset is
            // shown before the animator's first frame.
            resultView.setImageBitmap(newBitmap)
            resultView.scaleType = ImageView.ScaleType.MATRIX
            resultView.imageMatrix = newMatrix
            //开始设置动画
            animator.start()
        }
    }

}
