/*
 * Static helpers that inspect an Android view hierarchy. They find views by type, class name,
 * clickability or hit position; map rectangles and points between window, screen and rotated
 * display coordinates; read framework-private state through ReflectionHelper; and order a set of
 * window root views by window type and focus. A static initializer fills the type lists, first
 * through initTypeGroups, which loads class names into typesByGroup, then by copying groups into
 * clickableTypes, buttonTypes and interactiveTypes, and every matcher reads these lists. Most
 * searches are recursive depth-first walks (collectMatching, findByFinder, findClickableAt) or
 * parent-chain climbs, and hit-testing builds on getAbsoluteRect and containsPoint. Shared static
 * Rect and int[] buffers and the window-view lists are overwritten by each call that fills them.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class ViewUtils
{
   public static final String LOG_TAG = "" ;

   /**
    * Window type recorded for a shown root view whose tracker has no window. collectWindowViews
    * also files every view of this type as focused, whatever its window focus says.
    */
   private static int defaultWindowType = 10000 ;

   /**
    * Scratch array filled by getLocationOnScreen in getAbsoluteRect and reused on every call, so
    * its contents are only current right after that fill.
    */
   private static final int[] screenLocationBuffer = new int[2] ;

   /**
    * Scratch array filled by getLocationInWindow in getScreenRect, with the same reuse rule as
    * screenLocationBuffer.
    */
   private static final int[] windowLocationBuffer = new int[2] ;

   /**
    * Scratch rectangle filled by getWindowVisibleDisplayFrame in isLargeWebView and getWindowRect;
    * each of those calls overwrites what the other left in it.
    */
   private static final Rect windowFrameBuffer = new Rect() ;

   /**
    * Gathers the focused views during collectWindowViews. It is cleared at the start of each
    * non-empty call and then appended to the end of unfocusedWindowViews.
    */
   private static final ArrayList<WeakReference<View>> focusedWindowViews = new ArrayList<>() ;

   /**
    * Holds the unfocused views during collectWindowViews and afterwards the full ordered result
    * exposed through allWindowViews. It is cleared at the start of each non-empty call.
    */
   private static final ArrayList<WeakReference<View>> unfocusedWindowViews = new ArrayList<>() ;

   // read-only view of the ordered list filled by collectWindowViews
   private static final List<WeakReference<View>> allWindowViews = Collections.unmodifiableList( unfocusedWindowViews ) ;

   /**
    * Prebuilt filter instances passed to findByFinder by the findFirstBy* wrappers, so a search
    * creates no filter.
    */
   private static ViewFilter nearestFinder = new NearestViewFilter() ;

   private static ViewFilter bottomFinder = new BottomViewFilter() ;

   private static ViewFilter centerFinder = new CenterViewFilter() ;

   private static ViewFilter topFinder = new TopViewFilter() ;

   /**
    * Class objects that matchesAnyType tests with isInstance. The static block fills it from fixed
    * widgets plus several typesByGroup groups, so a class can appear twice, which matching
    * tolerates.
    */
   private static List<Object> clickableTypes ;

   /**
    * Scrollable classes used by findScrollableAncestor and added to the container types in
    * summarizeViewCounts.
    */
   private static List<Object> scrollableTypes ;

   /**
    * Button-like classes behind isAllowed, getAllowedTypes and describeAllowed.
    */
   private static List<Object> buttonTypes ;

   /**
    * Maps each ViewGroupType listed in initTypeGroups to the classes that loaded for it. A group
    * whose names all fail to load maps to an empty list, not to null.
    */
   private static HashMap<ViewGroupType, List<Object>> typesByGroup ;

   /**
    * The INTERACTIVE_BUTTON and INTERACTIVE_CONTROL groups combined, read by findInteractiveViews
    * and isInteractive.
    */
   private static List<Object> interactiveTypes ;

   static
   {
      // Runs once at class load. initTypeGroups must run before the addAll calls because they read
      // typesByGroup. If any step throws, the exception is reported and each list keeps whatever
      // was added before the failure.
      try
      {
         clickableTypes = new ArrayList<>() ;
         scrollableTypes = new ArrayList<>() ;
         buttonTypes = new ArrayList<>() ;
         typesByGroup = new HashMap<>() ;
         interactiveTypes = new ArrayList<>() ;
         scrollableTypes.add( AbsListView.class ) ;
         scrollableTypes.add( ScrollView.class ) ;
         clickableTypes.add( AbsListView.class ) ;
         clickableTypes.add( SeekBar.class ) ;
         clickableTypes.add( Button.class ) ;
         clickableTypes.add( ImageButton.class ) ;
         clickableTypes.add( EditText.class ) ;
         clickableTypes.add( TabWidget.class ) ;
         initTypeGroups() ;
         // initTypeGroups puts every group it lists into typesByGroup, so each get here returns a
         // list, possibly empty.
         clickableTypes.addAll( typesByGroup.get( ViewGroupType.INTERACTIVE_BUTTON ) ) ;
         clickableTypes.addAll( typesByGroup.get( ViewGroupType.INTERACTIVE_CONTROL ) ) ;
         clickableTypes.addAll( typesByGroup.get( ViewGroupType.CLICKABLE_CONTAINER ) ) ;
         clickableTypes.addAll( typesByGroup.get( ViewGroupType.BUTTON ) ) ;
         clickableTypes.addAll( typesByGroup.get( ViewGroupType.IMAGE_BUTTON ) ) ;
         clickableTypes.addAll( typesByGroup.get( ViewGroupType.MENU_BUTTON ) ) ;
         clickableTypes.addAll( typesByGroup.get( ViewGroupType.TAB_BUTTON ) ) ;
         clickableTypes.addAll( typesByGroup.get( ViewGroupType.TOGGLE ) ) ;
         buttonTypes.add( Button.class ) ;
         buttonTypes.add( ImageButton.class ) ;
         buttonTypes.addAll( typesByGroup.get( ViewGroupType.INTERACTIVE_BUTTON ) ) ;
         buttonTypes.addAll( typesByGroup.get( ViewGroupType.IMAGE_BUTTON ) ) ;
         buttonTypes.addAll( typesByGroup.get( ViewGroupType.MENU_BUTTON ) ) ;
         buttonTypes.addAll( typesByGroup.get( ViewGroupType.BUTTON ) ) ;
         buttonTypes.addAll( typesByGroup.get( ViewGroupType.TAB_BUTTON ) ) ;
         interactiveTypes.addAll( typesByGroup.get( ViewGroupType.INTERACTIVE_BUTTON ) ) ;
         interactiveTypes.addAll( typesByGroup.get( ViewGroupType.INTERACTIVE_CONTROL ) ) ;
      }
      catch ( Exception e )
      {
         ErrorLogger.logErrorReport( e , ErrorLogger.xorDecode( "" ) ) ;
      }
   }

   /**
    * Converts a drawable to a bitmap. A non-BitmapDrawable is first replaced by getCurrent(),
    * which for state-based drawables gives the layer for the current state. A BitmapDrawable
    * yields its own bitmap rather than a new one. Any other drawable with positive bounds is drawn
    * into a new ARGB_8888 bitmap the size of its bounds. Null comes back for a null drawable, a
    * null current drawable, or bounds with no area, such as an unbounded 0x0 shape.
    */
   public static Bitmap toBitmap( Drawable drawable )
   {
      Bitmap bitmap = null ;
      if ( drawable != null )
      {
         if ( ! ( drawable instanceof BitmapDrawable ) )
         {
            drawable = drawable.getCurrent() ;
         }

         if ( drawable != null )
         {
            Rect bounds = drawable.getBounds() ;
            if ( ! ( drawable instanceof BitmapDrawable ) && bounds.width() > 0 && bounds.height() > 0 )
            {
               int width = bounds.width() ;
               int height = bounds.height() ;
               bitmap = Bitmap.createBitmap( width , height , Bitmap.Config.ARGB_8888 ) ;
               Canvas canvas = new Canvas( bitmap ) ;
               if ( width != bounds.width() || height != bounds.height() )
               {
                  canvas.scale( ( float ) width / ( float ) bounds.width() , ( float ) height / ( float ) bounds.height() ) ;
               }

               drawable.draw( canvas ) ;
            }
            else if ( drawable instanceof BitmapDrawable )
            {
               bitmap = ( ( BitmapDrawable ) drawable ).getBitmap() ;
            }
         }
      }

      return bitmap ;
   }

   /**
    * Counts views of type in the subtree, the root included, that report isShown(). The loop's
    * update clause adds one per shown view after each next(). The result is 0 when nothing
    * matches.
    */
   public static int countVisibleOfType( View view , Class<?> type )
   {
      int count = 0 ;
      List views = findAllOfType( view , type ) ;
      if ( views != null && ! views.isEmpty() )
      {
         count = 0 ;

         View child ;
         for ( Iterator iterator = views.iterator() ; iterator.hasNext() ; count = count + ( child.isShown() ? 1 : 0 ) )
         {
            child = ( View ) iterator.next() ;
         }
      }

      return count ;
   }

   /**
    * Reports whether a RippleDrawable background still shows ripple activity, read from private
    * fields by reflection on API 21 and above. The result is true at once if the first field is
    * non-null or the second Boolean field is true. Otherwise an integer count is read: below API
    * 23 any count above zero means true, and from API 23 each of the first count entries of an
    * array field gets a no-argument call, where any false result means true. Reflection failures,
    * including unboxing a null Boolean, are swallowed and leave false.
    */
   static boolean hasActiveRipple( View view )
   {
      boolean hasEnabled = false;
      if ( view != null && Build.VERSION.SDK_INT >= 21 )
      {
         Drawable backroundDrawabkle = view.getBackground() ;
         if ( backroundDrawabkle != null && backroundDrawabkle instanceof RippleDrawable )
         {
            try
            {
               hasEnabled = ( ReflectionHelper.getField( backroundDrawabkle , ErrorLogger.xorDecode( "" ) ) != null || ( Boolean ) ReflectionHelper.getField( backroundDrawabkle , FileUploader.decode( "" ) ) ) ;
               if ( ! hasEnabled )
               {
                  int backgroundDrawableNum = ( Integer ) ReflectionHelper.getField( backroundDrawabkle , ErrorLogger.xorDecode( "" ) ) ;
                  if ( Build.VERSION.SDK_INT < 23 )
                  {
                     return backgroundDrawableNum > 0 ;
                  }
                  if ( backgroundDrawableNum > 0 )
                  {
                     Object[] rippleChildren = ( Object[] ) ReflectionHelper.getField( backroundDrawabkle , FileUploader.decode( "" ) ) ;
                     for ( int i = 0 ; i < backgroundDrawableNum ; i++ )
                     {
                        boolean result = ( Boolean ) ReflectionHelper.invokeMethodWithTypes( rippleChildren[ i ] , ErrorLogger.xorDecode( "" ) , null , new Object[ 0 ] ) ;
                        if ( ! result )
                        {
                           return true ;
                        }
                     }
                  }
               }
            }
            catch ( Exception e )
            {
            }
         }
      }
      return hasEnabled ;
   }

   /**
    * Returns the view's visible size placed at its position inside its window. Width and height
    * come from getGlobalVisibleRect and the corner from getLocationInWindow, so a visible part of
    * 100x50 at window location (30,40) gives (30,40,130,90). A null view gives an empty Rect.
    */
   public static Rect getScreenRect( View view )
   {
      Rect rect = new Rect() ;
      if ( view != null )
      {
         view.getGlobalVisibleRect( rect ) ;
         view.getLocationInWindow( windowLocationBuffer ) ;
         rect.set( windowLocationBuffer[ 0 ] , windowLocationBuffer[ 1 ] , windowLocationBuffer[ 0 ] + rect.width() , windowLocationBuffer[ 1 ] + rect.height() ) ;
      }

      return rect ;
   }

   /**
    * True for AlertDialog instances and for callbacks whose runtime class name equals one fixed
    * name, ignoring case; false for null.
    */
   public static boolean isDialogCallback( Window.Callback callback )
   {
      return callback != null && ( callback instanceof AlertDialog || callback.getClass().getName().equalsIgnoreCase( ErrorLogger.xorDecode( "" ) ) ) ;
   }

   /**
    * Returns the first element, in list order, that is shown and has positive width and height. A
    * null or empty list, or no qualifying element, gives null; a null element would throw.
    */
   public static <T extends View> T findFirstShownSized( List<T> views )
   {
      if ( views != null && ! views.isEmpty() )
      {
         Iterator iterator = views.iterator() ;

         View view ;
         do
         {
            if ( ! iterator.hasNext() )
            {
               return null ;
            }

            view = ( View ) iterator.next() ;
         }
         while ( ! view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 ) ;

         return ( T ) view ;
      }
      else
      {
         return null ;
      }
   }

   /**
    * Fills typesByGroup from a table of class names per group, loading each name through
    * loadClassOrFallback. Groups already present in typesByGroup are skipped, so only the first
    * fill counts. The outer loop makes a single pass and returns.
    */
   private static void initTypeGroups()
   {
      HashMap groupClassNames = new HashMap() ;
      groupClassNames. put( ViewGroupType.BUTTON , new String[] {ErrorLogger.xorDecode("") ,
              FileUploader.decode( "" ) ,
              ErrorLogger.xorDecode( "" ) }
      ) ;
      groupClassNames.put( ViewGroupType.MENU_BUTTON , new String[]{ FileUploader.decode( "" ) , ErrorLogger.xorDecode( "" ) , FileUploader.decode( "" ) }) ;
      groupClassNames.put( ViewGroupType.IMAGE_BUTTON , new String[]{ErrorLogger.xorDecode( "" )}) ;
      groupClassNames.put( ViewGroupType.CLICKABLE_CONTAINER , new String[]{FileUploader.decode( "" )}) ;
      groupClassNames.put( ViewGroupType.INTERACTIVE_BUTTON , new String[]{ErrorLogger.xorDecode( "" ) , FileUploader.decode( "" ) , ErrorLogger.xorDecode( "" )}) ;
      groupClassNames.put( ViewGroupType.INTERACTIVE_CONTROL , new String[]{FileUploader.decode( "" ) , ErrorLogger.xorDecode( "" ) , FileUploader.decode( "" ) , ErrorLogger.xorDecode( "" ) , FileUploader.decode( "" )}) ;
      groupClassNames.put( ViewGroupType.CONTAINER , new String[]{ErrorLogger.xorDecode( "" ) , FileUploader.decode( "" ) , ErrorLogger.xorDecode( "" )}) ;
      groupClassNames.put( ViewGroupType.TAB_BUTTON , new String[]{FileUploader.decode( "" ) , ErrorLogger.xorDecode( "" )}) ;
      groupClassNames.put( ViewGroupType.TOGGLE , new String[]{FileUploader.decode( "" )}) ;
      Iterator groupIterator = groupClassNames.keySet().iterator() ;

      while ( true )
      {
         while ( groupIterator.hasNext() )
         {
            ViewGroupType group = ( ViewGroupType ) groupIterator.next() ;
            if ( ! typesByGroup.containsKey( group ) )
            {
               ArrayList types = new ArrayList() ;
               String[] classNames = ( String[] ) groupClassNames.get( group ) ;
               int classCount = classNames.length ;
               int index = 0 ;

               while ( true )
               {
                  while ( index < classCount )
                  {
                     String className = classNames[ index ] ;
                     Class cls = loadClassOrFallback( className ) ;
                     // classes missing at runtime are skipped
                     if ( cls != null && cls != MissingClassMarker.class )
                     {
                        types.add( cls ) ;
                     }

                     ++index ;
                  }

                  typesByGroup.put( group , types ) ;
                  break ;
               }
            }
         }

         return ;
      }
   }

   /**
    * Depth-first hit test returning the deepest shown view whose absolute rect contains (x,y).
    * Children are tried from the last index to the first, so later-drawn children, which sit on
    * top, win. A view is considered only after none of its children qualified, and only if
    * acceptAny is set or it is enabled and clickable. A hidden view ends the search for its whole
    * subtree.
    */
   private static View findClickableAt( View view , int x , int y , boolean acceptAny )
   {
      View result = null ;
      if ( view != null && view.isShown() )
      {
         Rect rect = getAbsoluteRect( view ) ;
         if ( containsPoint( rect , x , y ) )
         {
            if ( view instanceof ViewGroup )
            {
               ViewGroup group = ( ViewGroup ) view ;

               for ( int index = group.getChildCount() - 1 ; index >= 0 ; --index )
               {
                  View child = findClickableAt( group.getChildAt( index ) , x , y , acceptAny ) ;
                  if ( child != null )
                  {
                     result = child ;
                     return result ;
                  }
               }
            }

            if ( acceptAny || view.isEnabled() && view.isClickable() )
            {
               result = view ;
            }
         }
      }

      return result ;
   }

   /**
    * Shifts the view's global visible rect by the screen location of its root view to give screen
    * coordinates. With the root at (0,50) and a visible rect of (10,20,110,70), the result is
    * (10,70,110,120). A null view gives an empty Rect.
    */
   public static Rect getAbsoluteRect( View view )
   {
      Rect rect = new Rect() ;
      if ( view != null )
      {
         view.getGlobalVisibleRect( rect ) ;
         view.getRootView().getLocationOnScreen( screenLocationBuffer ) ;
         rect.offset( screenLocationBuffer[ 0 ] , screenLocationBuffer[ 1 ] ) ;
      }

      return rect ;
   }

   public static List<View> findInteractiveViews( View view )
   {
      return collectViewsOfTypes( view , interactiveTypes ) ;
   }

   /**
    * Pre-order search in which a shown view the filter accepts is returned before its children are
    * visited. Otherwise children are searched in index order and the first hit wins. Hidden views
    * and their subtrees are skipped.
    */
   private static View findByFinder( View view , ViewFilter filter )
   {
      View result = null ;
      if ( view != null && view.isShown() )
      {
         if ( filter.accept( view ) )
         {
            result = view ;
         }
         else
         {
            if ( view instanceof ViewGroup )
            {
               ViewGroup group = ( ViewGroup ) view ;

               for ( int index = 0 ; index < group.getChildCount() ; ++index )
               {
                  View child = findByFinder( group.getChildAt( index ) , filter ) ;
                  if ( child != null )
                  {
                     result = child ;
                     break ;
                  }
               }
            }

         }
      }

      return result ;
   }

   /**
    * True when view or any descendant is an instance of type, subclasses included; false for null.
    */
   public static boolean hasDescendantOfType( View view , Class<?> type )
   {
      boolean found = false ;
      if ( view != null )
      {
         if ( type.isInstance( view ) )
         {
            found = true ;
         }
         else if ( view instanceof ViewGroup )
         {
            ViewGroup group = ( ViewGroup ) view ;

            for ( int index = 0 ; index < group.getChildCount() ; ++index )
            {
               if ( hasDescendantOfType( group.getChildAt( index ) , type ) )
               {
                  found = true ;
                  break ;
               }
            }
         }

      }
      return found ;
   }//end of hasDescendantOfType

   /**
    * True only between the animation's start and its end. A view with no animation, or one not yet
    * started, gives false.
    */
   static boolean isAnimating( View view )
   {
      boolean animating = false ;
      if ( view != null )
      {
         Animation animation = view.getAnimation() ;
         if ( animation != null && animation.hasStarted() && ! animation.hasEnded() )
         {
            animating = true ;
         }
      }

      return animating ;
   }

   /**
    * Pre-order walk that adds every matching view, the root included, and still descends into
    * matching groups. The contains check keeps a view from being added twice, at a cost linear in
    * the result size for each view visited.
    */
   private static <T> void collectMatching( View view , List<Object> types , List < T > results)
   {
      if ( view != null )
      {
         if ( ! results.contains( view ) && matchesAnyType( types , view ) )
         {
            results.add( ( T ) view ) ;
         }

         if ( view instanceof ViewGroup )
         {
            ViewGroup group = (ViewGroup ) view ;

            for ( int index = 0 ; index < group.getChildCount() ; ++index )
            {
               collectMatching( group.getChildAt( index ) , types , results ) ;
            }
         }

      }
   }

   /**
    * Maps a rect to the unrotated display frame using the current rotation and the size from the
    * dimension helper. For ROTATION_90 with a width of 1080, (100,200,300,400) becomes
    * (1080-400,100,1080-200,300) = (680,100,880,300). A null rect, or one under 1 pixel wide or
    * tall, gives null. At ROTATION_0 the same object passed in is returned.
    */
   public static Rect toDisplayRect( Rect rect )
   {
      if ( rect == null )
      {
         rect = null ;
      }
      else if ( rect.width() >= 1 && rect.height() >= 1 )
      {
         Dimension screenSize = DeviceInfo.getDimensionHelper().getSize( true ) ;
         Rotation rotation = DeviceInfo.getDimensionHelper().getRotation() ;
         if ( rotation != Rotation.ROTATION_0 )
         {
            if ( rotation == Rotation.ROTATION_180 )
            {
               rect = new Rect( screenSize.getWidth() - rect.right , screenSize.getHeight() - rect.bottom , screenSize.getWidth() - rect.left , screenSize.getHeight() - rect.top ) ;
            }
            else if ( rotation == Rotation.ROTATION_90 )
            {
               rect = new Rect( screenSize.getWidth() - rect.bottom , rect.left , screenSize.getWidth() - rect.top , rect.right ) ;
            }
            else if ( rotation == Rotation.ROTATION_270 )
            {
               rect = new Rect( rect.top , screenSize.getHeight() - rect.right , rect.bottom , screenSize.getHeight() - rect.left ) ;
            }
         }
      }
      else
      {
         rect = null ;
      }

      return rect ;
   }

   /**
    * dumpViewTree builds the indented text and also sends each line to the console log when
    * logToConsole is set. The whole text goes to LogWriter only when write is true.
    */
   public static void logViewTree( View view , boolean write , boolean logToConsole )
   {
      String tree = dumpViewTree( view , "" , logToConsole ) ;
      if ( write )
      {
         LogWriter.write( tree ) ;
      }

   }

   /**
    * Climbs from view to the topmost View ancestor, keeping in match the first matching view met
    * on the way, the start included. That first match is the nearest one and is returned once the
    * climb ends. A non-null match passed in is kept, and a null view returns match unchanged.
    */
   private static View findNearestAncestorMatching( View view , List<Object> types , View match )
   {
      Object result = match ;
      if ( view != null )
      {
         if ( match == null && matchesAnyType( types , view ) )
         {
            match = view ;
         }

         ViewParent parent = view.getParent() ;
         if ( parent instanceof View && view != null )
         {
            result = findNearestAncestorMatching( ( View ) parent , types , match ) ;
         }
         else
         {
            result = match ;
         }
      }

      return ( View ) result ;
   }

   public static View findScrollableAncestor( View view )
   {
      return findNearestAncestorMatching( view , scrollableTypes , null ) ;
   }

   /**
    * Reflectively calls a one-argument method on the list, passing y minus the list's top from
    * getScreenRect. For example, y of 500 with the list top at 200 passes 300. The returned
    * Integer is the result; on any exception the list's class name is logged and -1 is returned.
    */
   public static int indexOfChild( AbsListView listView , int y )
   {
      int position ;
      try
      {
         position = ( Integer ) ReflectionHelper.invokeMethod( listView, FileUploader.decode( "" ) , 1 , new Object[ ] {y - getScreenRect( ( View ) listView ).top}) ;
      }
      catch ( Exception e )
      {
         ErrorLogger.logFormattedError( e , ErrorLogger.xorDecode( "" ) , new Object[ ] {listView.getClass().getName() }) ;
         position = -1 ;
      }

      return position ;
   }

   /**
    * A null or empty list counts as being at both edges.
    */
   public static boolean isAtEdge( AbsListView listView )
   {
      boolean atTop = isAtTop( listView ) ;
      boolean atBottom = isAtBottom( listView ) ;
      return atTop || atBottom ;
   }

   /**
    * Makes a reflective no-argument call on the view and casts the result to MenuItem. A null view
    * gives null, and any reflection or cast failure is thrown to the caller.
    */
   public static MenuItem getMenuItem( View view ) throws Exception
   {
      return view != null ? ( MenuItem ) ReflectionHelper.invokeMethodWithTypes( view, ErrorLogger.xorDecode( "" ) , null , new Object[ 0 ] ) : null ;
   }

   /**
    * A null or empty list counts as at the bottom. Otherwise the last adapter position must be
    * visible and the last child's bottom must not pass the list height. With 20 items, last
    * visible position 19 and a last-child bottom of 980 in a list 1000 tall the result is true; a
    * bottom of 1010 gives false.
    */
   public static boolean isAtBottom( AbsListView listView )
   {
      return listView == null || listView.getCount() == 0 || listView.getLastVisiblePosition() == listView.getCount() - 1 && listView.getChildAt( listView.getChildCount() - 1 ).getBottom() <= listView.getHeight() ;
   }

   /**
    * Returns view itself if it is shown, enabled and clickable, else the nearest such ancestor.
    * Null comes back when the chain reaches a null or non-View parent without a match.
    */
   public static View findClickableAncestor( View view )
   {
      Object result = null ;
      if ( view == null )
      {
         result = null ;
      }
      else if ( view.isShown() && view.isEnabled() && view.isClickable() )
      {
         result = view ;
      }
      else
      {
         ViewParent parent = view.getParent() ;
         if ( parent instanceof View && view != null )
         {
            result = findClickableAncestor( ( View ) parent ) ;
         }
      }

      return ( View ) result ;
   }

   /**
    * Applies the same rotation mapping as toDisplayRect to one point. For example, ROTATION_180 on
    * a 1080x1920 screen maps (100,200) to (980,1720). At ROTATION_0 the argument object itself is
    * returned, and point must be non-null.
    */
   public static Point toDisplayPoint( Point point )
   {
      Dimension screenSize = DeviceInfo.getDimensionHelper().getSize( true ) ;
      Rotation rotation = DeviceInfo.getDimensionHelper().getRotation() ;
      if ( rotation != Rotation.ROTATION_0 )
      {
         if ( rotation == Rotation.ROTATION_180 )
         {
            point = new Point( screenSize.getWidth() - point.x , screenSize.getHeight() - point.y ) ;
         }
         else if ( rotation == Rotation.ROTATION_90 )
         {
            point = new Point( screenSize.getWidth() - point.y , point.x ) ;
         }
         else if ( rotation == Rotation.ROTATION_270 )
         {
            point = new Point( point.y , screenSize.getHeight() - point.x ) ;
         }
      }

      return point ;
   }

   /**
    * Reads the coordinates of the pointer that triggered the event and adds rootView's absolute
    * origin to reach screen coordinates, then hit-tests rootView. The values pass through short,
    * so coordinates beyond 32767 wrap around.
    */
   public static View findViewAtEvent( MotionEvent event , View rootView )
   {
      short x = ( short ) ( int ) event.getX( event.getActionIndex() ) ;
      short y = ( short ) ( int ) event.getY( event.getActionIndex() ) ;
      Rect rootRect = getAbsoluteRect( rootView ) ;
      return findViewAtPoint( rootView , ( short ) ( x + rootRect.left ) , ( short ) ( y + rootRect.top ) ) ;
   }

   /**
    * Unless settings report log-only mode, the deepest enabled, clickable view under the point is
    * found first, then the deepest shown view inside it under the same point, so the answer lies
    * within a clickable view when one exists. With no clickable view, or in log-only mode, the
    * deepest shown view under the point is returned.
    */
   private static View findViewAtPoint( View rootView , int x , int y )
   {
      if ( ! SettingsManager.getInstance().isLogOnly() )
      {
         View clickable = findClickableAt( rootView , x , y , false ) ;
         if ( clickable != null )
         {
            return findClickableAt( clickable , x , y , true ) ;
         }
      }

      return findClickableAt( rootView , x , y , true ) ;
   }

   /**
    * Emits one line per view in pre-order, made of prefix, describeView and a separator. Children
    * get prefix extended by one more indent unit, so depth shows as indentation. A null view adds
    * nothing.
    */
   private static String dumpViewTree( View view , String prefix , boolean logToConsole )
   {
      String tree = "" ;
      if ( view == null )
      {
         tree = "" ;
      }
      else
      {
         String line = prefix + describeView( view ) ;
         if ( logToConsole )
         {
            Log.d( "" , line ) ;
         }

         tree = line + FileUploader.decode( "" ) ;
         if ( view instanceof ViewGroup )
         {
            ViewGroup group = ( ViewGroup ) view ;

            for ( int index = 0 ; index < group.getChildCount() ; ++index )
            {
               tree = tree + dumpViewTree( group.getChildAt( index ) , prefix + ErrorLogger.xorDecode( "" ) , logToConsole ) ;
            }
         }
      }

      return tree ;
   }

   /**
    * Reads a holder object from a View-declared field by reflection, then returns a Boolean field
    * of that holder. The result is false below API 14, for a null view, for a null holder, and for
    * any reflection failure, which is reported.
    */
   private static boolean isInternalFlagSet( View view )
   {
      boolean flagSet ;
      if ( view != null && Build.VERSION.SDK_INT >= 14 )
      {
         try
         {
            Object holder = ReflectionHelper.getFieldFromClass( view , View.class , FileUploader.decode( "" ) ) ;
            if ( holder != null )
            {
               return ( Boolean ) ReflectionHelper.getField( holder , ErrorLogger.xorDecode( "" ) ) ;
            }
         }
         catch ( Exception e )
         {
            ErrorLogger.logErrorReport( e , FileUploader.decode( "" ) ) ;
         }
         flagSet = false ;
      }
      else
      {
         flagSet = false ;
      }
      return flagSet ;
   }

   /**
    * True when target equals root or any view beneath it, compared with equals; false for a null
    * root.
    */
   public static boolean containsView( View root , View target )
   {
      boolean found = false ;
      if ( root != null )
      {
         if ( root.equals( target ) )
         {
            found = true ;
         }
         else if ( root instanceof ViewGroup )
         {
            ViewGroup group = ( ViewGroup ) root ;

            for ( int index = 0 ; index < group.getChildCount() ; ++index )
            {
               if ( containsView( group.getChildAt( index ) , target ) )
               {
                  return true ;
               }
            }
            return found ;
         }
      }
      return found ;
   }

   /**
    * Unlike isOfGroup there is no null check on the looked-up list, and matchesAnyType iterates
    * it, so group must be one that initTypeGroups filled.
    */
   public static boolean matchesGroupType( ViewGroupType group , View view )
   {
      return matchesAnyType( typesByGroup.get( group ) , view ) ;
   }

   // groups that initTypeGroups gives no class names hold no view
   public static boolean isOfGroup( ViewGroupType group , View view )
   {
      List<Object> types = typesByGroup.get( group ) ;
      return types != null && matchesAnyType( types , view ) ;
   }

   /**
    * Returns view itself if it matches types, otherwise the nearest matching ancestor found while
    * parents are Views. The result is null if the chain ends without a match.
    */
   private static View findAncestorOfType( View view , List<Object> types )
   {
      if ( view == null )
      {
         view = null ;
      }
      else if ( ! matchesAnyType( types , view ) )
      {
         ViewParent parent = view.getParent() ;
         if ( parent instanceof View && view != null )
         {
            view = findAncestorOfType( ( View ) parent , types ) ;
         }
         else
         {
            view = null ;
         }
      }
      return view ;
   }

   /**
    * True when candidate is view itself or one of its View ancestors, compared with equals. The
    * climb stops at the first parent that is null or not a View.
    */
   private static boolean isAncestorOf( View view , View candidate )
   {
      boolean found = false ;

      View current ;
      ViewParent parent ;
      for ( current = view ; current != null ; current = ( View ) parent )
      {
         if ( current.equals( candidate ) )
         {
            found = true ;
            break ;
         }

         parent = current.getParent() ;
         if ( parent == null || ! ( parent instanceof View ) )
         {
            break ;
         }
      }
      return found ;
   }
   /**
    * True when the view's exact runtime class name equals one of classNames, ignoring case. Unlike
    * Class entries in matchesAnyType, subclasses do not match. view must be non-null.
    */
   public static boolean matchesClassName( List < String > classNames , View view )
   {
      Iterator iterator = classNames.iterator() ;

      while ( iterator.hasNext() )
      {
         String className = ( String ) iterator.next() ;
         if ( className.equalsIgnoreCase( view.getClass().getName() ) )
         {
            return true ;
         }
      }

      return false ;
   }

   /**
    * Returns the text of the first TextView in pre-order, the view itself included, whose text is
    * not blank per Utils.isBlank and which is shown with positive width and height. Null comes
    * back when none qualifies.
    */
   public static String getFirstVisibleText( View view )
   {
      List textViews = findAllOfType( view , TextView.class ) ;
      if ( ! textViews.isEmpty() )
      {
         Iterator iterator = textViews.iterator() ;

         TextView textView ;
         do
         {
            if ( ! iterator.hasNext() )
            {
               return null ;
            }

            textView = ( TextView ) iterator.next() ;
         }
         while ( Utils.isBlank( textView.getText() ) || ! textView.isShown() || textView.getWidth() <= 0 || textView.getHeight() <= 0 ) ;

         return textView.getText().toString() ;
      }
      else
      {
         return null ;
      }
   }

   /**
    * Class.forName also runs the class's static initialization. Only ClassNotFoundException is
    * caught, becoming MissingClassMarker.class, which initTypeGroups filters out; other loading
    * errors propagate.
    */
   private static Class<?> loadClassOrFallback( String className )
   {
      Class cls;
      try
      {
         cls = Class.forName( className );
      }
      catch ( ClassNotFoundException e )
      {
         cls = MissingClassMarker.class;
      }

      return cls;
   }

   /**
    * Searches the list with the bottom filter; see findFirstByFinder.
    */
   public static View findFirstByFinder( List<View> views )
   {
      return findFirstByFinder( views , bottomFinder ) ;
   }

   /**
    * Builds one line from the class name, id, hash code, formatted absolute rect, shown, clickable
    * and enabled flags, and animation state. For TextViews it also adds the text after character
    * replacements. A null view gives an empty description, and if building the line throws, the
    * exception is swallowed and null is returned.
    */
   public static String describeView( View view )
   {
      String description = "" ;
      if ( view == null )
      {
         description = "" ;
      }
      else
      {
         description = null ;
         try
         {
            String text = null ;
            if ( view instanceof TextView )
            {
               text = String.format( FileUploader.decode( "" ) , ( ( TextView ) view ).getText().toString() ).replace( ErrorLogger.xorDecode( "" ) , FileUploader.decode( "" ) ).replace( ErrorLogger.xorDecode( "" ) , FileUploader.decode( "" ) ) ;
            }

            description = String.format( ErrorLogger.xorDecode( "" ), view.getClass().getName() , view.getId(), view.hashCode() , formatRect( getAbsoluteRect( view ) ) , view.isShown(), view.isClickable(), view.isEnabled(), isAnimating( view ), text == null ? "" : FileUploader.decode( "" ) + text ) ;
         }
         catch ( Exception e )
         {
         }
      }

      return description ;
   }

   public static View findFirstByCenterFinder( List<View> views )
   {
      return findFirstByFinder( views , centerFinder ) ;
   }

   /**
    * Returns a new list on every call, in pre-order from view and with no duplicates.
    */
   public static <T extends View> List < T > collectViewsOfTypes( View view , List<Object> types )
   {
      ArrayList results = new ArrayList() ;
      collectMatching( view , types , results ) ;
      return results ;
   }

   /**
    * True for a shown view with positive width and height; false for null.
    */
   public static boolean hasNonZeroCount( View view )
   {
      return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 ;
   }

   public static boolean isInteractive( View view )
   {
      return matchesAnyType( interactiveTypes , view ) ;
   }

   /**
    * Same pre-order, duplicate-free walk as collectMatching, but it matches exact class names
    * through matchesClassName.
    */
   private static <T> void collectByClassName( View view , List<String> classNames , List < T > results)
   {
      if ( view != null )
      {
         if ( ! results.contains( view ) && matchesClassName( classNames , view ) )
         {
            results.add( ( T ) view ) ;
         }

         if ( view instanceof ViewGroup )
         {
            ViewGroup group = (ViewGroup) view ;

            for ( int index = 0 ; index < group.getChildCount() ; ++index )
            {
               collectByClassName( group.getChildAt( index ) , classNames , results ) ;
            }
         }

      }
   }

   /**
    * Class entries match by isInstance, so subclasses count; String entries must equal the view's
    * runtime class name, ignoring case. The scan stops at the first hit. An empty list gives false
    * and a null list throws.
    */
   public static boolean matchesAnyType( List<Object> types , View view )
   {
      boolean matches = false ;

      for ( int index = 0 ; index < types.size() ; ++index )
      {
         Object type = types.get( index ) ;
         if ( type instanceof Class && ( ( Class ) type ).isInstance( view ) )
         {
            matches = true ;
            break ;
         }

         if ( type instanceof String && type.toString().equalsIgnoreCase( view.getClass().getName() ) )
         {
            matches = true ;
            break ;
         }
      }

      return matches ;
   }

   public static <T extends View> List < T > findAllByClassName( View view , List<String> classNames )
   {
      ArrayList results = new ArrayList() ;
      collectByClassName( view , classNames , results ) ;
      return results ;
   }

   /**
    * Single-type form of collectViewsOfTypes, using a one-element type list.
    */
   public static <T extends View> List < T > findAllOfType( View view , Class<?> type )
   {
      ArrayList types = new ArrayList( 1 ) ;
      ArrayList results = new ArrayList() ;
      types.add( type ) ;
      collectMatching( view , types , results ) ;
      return results ;
   }

   public static View findNearestAncestorOfType( View view , Class<?> type )
   {
      ArrayList types = new ArrayList( 1 ) ;
      types.add( type ) ;
      return findAncestorOfType( view , types ) ;
   }

   /**
    * Runs findByFinder on each root in list order and returns the first hit, or null when none is
    * found. views must be non-null.
    */
   public static View findFirstByFinder( List<View> views , ViewFilter filter )
   {
      Object result = null ;
      int index = 0 ;

      while ( true )
      {
         while ( index < views.size() )
         {
            View found = findByFinder( views.get( index ) , filter ) ;
            if ( found != null )
            {
               result = found ;
               break ;
            }

            ++index ;
         }
         return ( View ) result ;
      }
   }

   public static View findFirstByTopFinder( List<View> views )
   {
      return findFirstByFinder( views , topFinder ) ;
   }

   /**
    * Only views in the TOGGLE group are queried. A method is invoked reflectively, and a non-zero
    * Integer result means on. Any failure, or any other view, gives false.
    */
   static boolean isToggleOn( View view )
   {
      boolean on ;
      if ( view != null && matchesGroupType( ViewGroupType.TOGGLE , view ) )
      {
         on = false ;
         try
         {
            on = ( ( Integer ) ReflectionHelper.invokeMethod( view , FileUploader.decode( "" ) , 0 , new Object[ 0 ] ) ).intValue() != 0 ;
         }
         catch ( Exception e )
         {
         }
      }
      else
      {
         on = false ;
      }
      return on ;
   }

   /**
    * rect must be non-null; the four edges are formatted in left, top, right, bottom order.
    */
   public static String formatRect( Rect rect )
   {
      return String.format( FileUploader.decode( "" ) , rect.left , rect.top , rect.right , rect.bottom ) ;
   }

   /**
    * Reads one of two fields by reflection, chosen by API level 24 and the view's exact class
    * name. Exceptions are thrown to the caller, and a null view throws.
    */
   public static Object getReflectedField( View view ) throws Exception
   {
      return Build.VERSION.SDK_INT >= 24 && view.getClass().getName().equals("" ) ? ReflectionHelper.getField( view, FileUploader.decode( "" ) ) : ReflectionHelper.getField( view, ErrorLogger.xorDecode( "" ) ) ;
   }


   /**
    * Inclusive on all four edges, and false for an empty rect. For (0,0,100,50), the point
    * (100,50) is inside but (101,0) is not, and a rect like (5,5,5,9) contains nothing.
    */
   private static boolean containsPoint( Rect rect , int x , int y )
   {
      return rect.left < rect.right && rect.top < rect.bottom && rect.left <= x && x <= rect.right && rect.top <= y && y <= rect.bottom ;
   }

   /**
    * Returns view itself if it matches clickableTypes, otherwise its nearest matching ancestor.
    * Null comes back for a null view or when nothing matches.
    */
   public static View findClickableChild( View view )
   {
      return view == null ? null : findAncestorOfType( view , clickableTypes ) ;
   }

   /**
    * A null or empty list counts as at the top. Otherwise position 0 must be visible and the first
    * child's top must be 0 or greater, so a first row scrolled up by even one pixel gives false.
    */
   public static boolean isAtTop( AbsListView listView )
   {
      return listView == null || listView.getCount() == 0 || listView.getFirstVisiblePosition() == 0 && listView.getChildAt( 0 ).getTop() >= 0 ;
   }

   /**
    * Returns the first ImageView in pre-order, the view included, that is shown with positive
    * width and height; null otherwise.
    */
   public static ImageView findFirstImageView( View view ) throws Exception
   {
      List imageViews = findAllOfType( view , ImageView.class ) ;
      if ( ! imageViews.isEmpty() )
      {
         Iterator iterator = imageViews.iterator() ;

         ImageView imageView ;
         do
         {
            if ( ! iterator.hasNext() )
            {
               return null ;
            }

            imageView = ( ImageView ) iterator.next() ;
         }
         while ( ! imageView.isShown() || imageView.getWidth() <= 0 || imageView.getHeight() <= 0 ) ;

         return imageView ;
      }
      else
      {
         return null ;
      }
   }

   public static View findFirstByNearestFinder( List<View> views )
   {
      return findFirstByFinder( views , nearestFinder ) ;
   }


   /**
    * Builds a position string for view. Without containers it is just the 1-based rank from
    * indexAmongMatches over the whole root tree. With containers the rank is taken over types plus
    * container, clickable-container and scrollable types. Then, if an AbsListView encloses the
    * view, the list's child holding it gives a second rank. Otherwise each container type with an
    * enclosing ancestor appends one more rank inside that ancestor, in containerTypes order. A
    * rank of -1 means no match.
    */
   public static String summarizeViewCounts( View view , boolean includeContainers , List<Object> types )
   {
      String summary = "" ;
      if ( ! includeContainers )
      {
         summary = String.valueOf( indexAmongMatches( view , view.getRootView() , types ) ) ;
      }
      else
      {
         // The 2 is only an initial capacity; the list grows to hold every container class.
         ArrayList containerTypes = new ArrayList( 2 ) ;
         containerTypes.addAll( typesByGroup.get( ViewGroupType.CONTAINER ) ) ;
         containerTypes.addAll( typesByGroup.get( ViewGroupType.CLICKABLE_CONTAINER ) ) ;
         containerTypes.addAll( scrollableTypes ) ;
         ArrayList allTypes = new ArrayList( types ) ;
         allTypes.addAll( containerTypes ) ;
         AbsListView listView = null ;
         summary = String.valueOf( indexAmongMatches( view , view.getRootView() , allTypes ) ) ;
         listView = ( AbsListView ) findNearestAncestorOfType( view , AbsListView.class ) ;
         View container;
         if ( listView != null )
         {
            AppseeLog.log( 1 , ErrorLogger.xorDecode( "" ) ) ;
            container = findChildContaining( listView, view );
            if ( container != null )
            {
               int index = indexAmongMatches( view , container , types ) ;
               summary = String.format( FileUploader.decode( "" ) , summary , index) ;
            }
         }
         else
            {
            Iterator typeIterator = containerTypes.iterator() ;
                while ( typeIterator.hasNext() )
                {
                    Object containerType = typeIterator.next() ;
                    // The cast holds because containerTypes is filled only from typesByGroup and
                    // scrollableTypes, which hold Class objects.
                    container = findNearestAncestorOfType( view , ( Class ) containerType ) ;
                    if ( container != null )
                    {
                        AppseeLog.logFormatted( 1, ErrorLogger.xorDecode( "" ), ( ( Class ) containerType ).getName() ) ;
                        int index = indexAmongMatches( view, container, types ) ;
                        summary = String.format( FileUploader.decode( "" ) , summary , index) ;
                    }//end if
                }//end while
            }//end if
      }
      return summary;
   }

   /**
    * Returns the position of view's class among the distinct child classes of group, in first-seen
    * order. With children [TextView, ImageView, TextView] the list is [TextView, ImageView], so an
    * ImageView gives 1. If all children share one class, 0 is returned without checking view. A
    * null view, a childless group, or a class absent from the list gives -1.
    */
   public static int indexOfViewType( ViewGroup group , View view )
   {
      List childTypes = distinctChildTypes( group ) ;
      return view != null && ! childTypes.isEmpty() ? ( childTypes.size() > 1 ? childTypes.indexOf( view.getClass() ) : 0 ) : -1 ;
   }

   /**
    * Uses exact runtime classes, so a subclass counts as its own type. A null group gives an empty
    * list.
    */
   private static List<Class<?>> distinctChildTypes( ViewGroup group )
   {
      ArrayList childTypes = new ArrayList() ;
      if ( group != null )
      {
         for ( int index = 0 ; index < group.getChildCount() ; ++index )
         {
            View child = group.getChildAt( index ) ;
            if ( ! childTypes.contains( child.getClass() ) )
            {
               childTypes.add( child.getClass() ) ;
            }
         }
      }
      return childTypes ;
   }
   // returns the direct child of the enclosing AbsListView that contains the view
   private static View findEnclosingListView( View view )
   {
      // If the view's own parent is the list, the view itself is returned. Null comes back when no
      // AbsListView is above it or the chain meets a parent that is not a View.
      if ( view != null )
      {
         View child = view ;
         ViewParent parent = view.getParent() ;

         for ( ; parent != null && ! AbsListView.class.isInstance( parent ) ; parent = parent.getParent() )
         {
            if ( ! ( parent instanceof View ) )
            {
               return null ;
            }
            child = ( View ) parent ;
         }

         if ( parent != null && AbsListView.class.isInstance( parent ) )
         {
            return child ;
         }
         return null ;
      }
      return null ;
   }

   /**
    * Copies the classes in argument order, dropping repeats, so (Button, TextView, Button) gives
    * [Button, TextView].
    */
   public static List<Object> typeList( Class<?>... types )
   {
      ArrayList typeList = new ArrayList( types.length ) ;
      Class[] classes = types ;
      int count = types.length ;

      for ( int index = 0 ; index < count ; ++index )
      {
         Class type = classes[ index ] ;
         if ( ! typeList.contains( type ) )
         {
            typeList.add( type ) ;
         }
      }

      return typeList ;
   }

   /**
    * Compares by identity among direct children only. The result is -1 when the view is absent or
    * either argument is null.
    */
   public static int indexOfChild( ViewGroup group , View view )
   {
      if ( group != null && view != null )
      {
         for ( int index = 0 ; index < group.getChildCount() ; ++index )
         {
            if ( group.getChildAt( index ) == view )
            {
               return index ;
            }
         }

         return -1 ;
      }
      else
      {
         return -1 ;
      }
   }

   /**
    * Returns the first direct child of group that is view or one of its ancestors, tested with
    * isAncestorOf; null otherwise.
    */
   public static View findChildContaining( ViewGroup group , View view )
   {
      if ( group != null && view != null )
      {
         for ( int index = 0 ; index < group.getChildCount() ; ++index )
         {
            View child = group.getChildAt( index ) ;
            if ( isAncestorOf( view , child ) )
            {
               return child ;
            }
         }
         return null ;
      }
      else
      {
         return null ;
      }
   }

   /**
    * Collects every view under windowRoot that matches types and sorts them with
    * ViewDepthComparator. It then returns the 1-based position of the first one that is targetView
    * or an ancestor of it. If the sorted list is [A, B, C] and only B encloses the target, the
    * result is 2; -1 when none does.
    */
   private static int indexAmongMatches( View targetView , View windowRoot , List<Object> types )
   {
      int result = - 1 ;
      List matchingViews = collectViewsOfTypes( windowRoot , types ) ;
      Collections.sort( matchingViews , new ViewDepthComparator() ) ;

      for ( int index = 0 ; index < matchingViews.size() ; ++index )
      {
         View matchingView = ( View ) matchingViews.get( index ) ;
         if ( targetView == matchingView || isAncestorOf( targetView, matchingView ) )
         {
            result = index + 1 ;
            break ;
         }
      }
      return result ;
   }//end of indexAmongMatches

   /**
    * The wrapper is over buttonTypes itself, so it reflects the shared list rather than a
    * snapshot.
    */
   public static List<Object> getAllowedTypes()
   {
      return Collections.unmodifiableList( buttonTypes ) ;
   }

   public static boolean isAllowed( View view )
   {
      return matchesAnyType( buttonTypes , view ) ;
   }

   /**
    * True only for a drawable whose visible flag is set and whose bounds have positive width and
    * height; false for null.
    */
   public static boolean isDrawableVisible( Drawable drawable )
   {
      return drawable != null && drawable.isVisible() && drawable.getBounds().width() > 0 && drawable.getBounds().height() > 0 ;
   }

   /**
    * Same as summarizeViewCounts with containers included, ranked over buttonTypes.
    */
   public static String describeAllowed( View view )
   {
      return summarizeViewCounts( view , true , buttonTypes ) ;
   }

   public static boolean isUniqueOfType( View view , Class<?> type )
   {
      return isUniqueAmong( view , typeList( type ) ) ;
   }

   /**
    * Rebuilds the shared result from window root views. Shown views are grouped by window type and
    * the types are visited in ascending order. Views with window focus, or of defaultWindowType,
    * go to the focused list; the rest go to the unfocused list. For B (type 1, unfocused) and A
    * (type 2, focused) the result is [B, A]. The returned list is a live read-only view of shared
    * state, so the next non-empty call changes what an earlier caller holds. Null or empty input
    * returns null and keeps the previous result.
    */
   public static List< WeakReference < View > > collectWindowViews ( Object[] windows )
   {
      if ( windows != null && windows.length != 0 )
      {
         unfocusedWindowViews.clear();
         focusedWindowViews.clear();
         HashMap<Integer, List<View>> windowGroups = groupViewsByWindowType( windows ) ;
         Object[] windowTypes = windowGroups.keySet().toArray() ;
         // The keys are Integer window types, so the sort is numeric ascending.
         Arrays.sort( windowTypes) ;
         Object[] sortedTypes = windowTypes ;
         int count = windowTypes.length ;
         for ( int index = 0 ; index < count ; ++index )
         {
            Object windowType = sortedTypes[ index ] ;
            Iterator viewIterator = windowGroups.get( windowType ).iterator() ;
            while ( viewIterator.hasNext() )
            {
               View windowView = ( View ) viewIterator.next() ;
               if ( windowView.hasWindowFocus() || windowType.equals(defaultWindowType ))
               {
                  focusedWindowViews.add( new WeakReference( windowView )) ;
               }
               else
               {
                  unfocusedWindowViews.add( new WeakReference( windowView )) ;
               }
            }
         }
         // focused windows go last
         unfocusedWindowViews.addAll( focusedWindowViews );
         return allWindowViews ;
      }
      else
      {
         return null ;
      }
   }

   /**
    * Places dims[0] within dims[1] according to rotation, and for 90 and 270 also according to
    * DeviceInfo.isLargeTablet(). For example, ROTATION_180 with dims[0] of 1080x1794 and dims[1]
    * of 1080x1920 gives (0,126,1080,1920). ROTATION_0 and any unlisted value anchor dims[0] at the
    * origin.
    */
   private static Rect rectForRotation( Dimension[] dims )
   {
      Dimension appSize = dims[ 0 ] ;
      Dimension fullSize = dims[ 1 ] ;
      Rect rect = null ;
      Rotation rotation = DeviceInfo.getDimensionHelper().getRotation() ;
      switch ( rotation )
      {
         case ROTATION_0:
         default:
            rect = new Rect( 0 , 0 , appSize.getWidth() , appSize.getHeight() ) ;
            break ;
         case ROTATION_180:
            rect = new Rect( fullSize.getWidth() - appSize.getWidth() , fullSize.getHeight() - appSize.getHeight() , fullSize.getWidth() , fullSize.getHeight() ) ;
            break ;
         case ROTATION_90:
            if ( DeviceInfo.isLargeTablet() )
            {
               rect = new Rect( fullSize.getWidth() - appSize.getWidth() , fullSize.getHeight() - appSize.getHeight() , fullSize.getWidth() , fullSize.getHeight() ) ;
            }
            else
            {
               rect = new Rect( 0 , 0 , appSize.getWidth() , appSize.getHeight() ) ;
            }
            break ;
         case ROTATION_270:
            if ( DeviceInfo.isLargeTablet() )
            {
               rect = new Rect( 0 , 0 , appSize.getWidth() , appSize.getHeight() ) ;
            }
            else
            {
               rect = new Rect( 0 , fullSize.getHeight() - appSize.getHeight() , fullSize.getWidth() , fullSize.getHeight() ) ;
            }
      }
      return rect ;
   }

   /**
    * True if any view of type under view, itself included, is shown with positive width and
    * height.
    */
   public static boolean containsShownOfType( View view , Class<?> type )
   {
      List views = findAllOfType( view , type ) ;
      if ( views != null && ! views.isEmpty() )
      {
         Iterator iterator = views.iterator() ;

         while ( iterator.hasNext() )
         {
            View child = ( View ) iterator.next() ;
            if ( child.isShown() && child.getWidth() > 0 && child.getHeight() > 0 )
            {
               return true ;
            }
         }

         return false ;
      }
      else
      {
         return false ;
      }
   }

   /**
    * Passes the sizes from getSizes(true) to rectForRotation, whereas getWindowRect passes
    * getSizes(false).
    */
   public static Rect getDisplayRect()
   {
      return rectForRotation( DeviceInfo.getDimensionHelper().getSizes( true ) ) ;
   }

   // true if the view is the touch target at any of its four inner corners
   public static boolean isUnobstructed( View view )
   {
      // The 2-pixel minimum keeps the 1-pixel inset corners inside the view. Each corner is
      // hit-tested through findViewAtPoint from the root, and view must be non-null.
      Rect rect = getAbsoluteRect( view ) ;
      return view.getWidth() >= 2 && view.getHeight() >= 2 && ( isTopAt( view , rect.left + 1 , rect.top + 1 )
              || isTopAt( view , rect.right - 1 , rect.top + 1 ) || isTopAt( view , rect.left + 1 , rect.bottom - 1 )
              || isTopAt( view , rect.right - 1 , rect.bottom - 1 ) ) ;
   }

   /**
    * Only a LinearLayout is searched, by the framework message id. Its text is returned when
    * non-blank, otherwise null.
    */
   public static String getDialogMessage( View view )
   {
      if ( view != null && view instanceof LinearLayout )
      {
         TextView messageView = ( TextView ) ( ( LinearLayout ) view ).findViewById( android.R.id.message ) ;
         if ( messageView != null && ! Utils.isBlank( messageView.getText() ) )
         {
            return messageView.getText().toString() ;
         }
      }
      return null ;
   }

   /**
    * Every element is cast to View, so any other object throws ClassCastException. Hidden views
    * are dropped. Each shown view is filed under its tracked window's layout type, or under
    * defaultWindowType when the session has no tracker for it or the tracker has no window.
    */
   private static HashMap<Integer, List<View>> groupViewsByWindowType( Object[] windows )
   {
      HashMap<Integer, List<View>> windowGroups = new HashMap<>() ;
      int count = windows.length ;
      for ( int index = 0 ; index < count ; ++index )
      {
         View windowView = ( View ) windows[ index ] ;
         if ( windowView.isShown() )
         {
            ViewTracker tracker = Session.getInstance().getTracker( windowView ) ;
            int windowType = defaultWindowType ;
            if ( tracker != null && tracker.getWindow() != null )
            {
               windowType = tracker.getWindow().getAttributes().type ;
            }
            if ( ! windowGroups.containsKey( windowType ) )
            {
               windowGroups.put( windowType , new ArrayList<View>() ) ;
            }
            windowGroups.get( windowType ).add( windowView ) ;
         }
      }
      return windowGroups ;
   }

   /**
    * Compares the web view's pixel area with the area of the root's visible display frame scaled
    * by the configured threshold ratio. With a 1080x1800 frame and a ratio of 0.5, the view needs
    * at least 972000 pixels, such as 1080x900. Null or hidden views give false. The call
    * overwrites windowFrameBuffer.
    */
   public static boolean isLargeWebView( WebView webView )
   {
      boolean large = false ;
      if ( webView != null && webView.isShown() )
      {
         webView.getRootView().getWindowVisibleDisplayFrame( windowFrameBuffer ) ;
         if ( webView.getWidth() * webView.getHeight() >= windowFrameBuffer.width() * windowFrameBuffer.height() * SettingsManager.getInstance().getThresholdRatio() )
         {
            large = true ;
         }
      }
      return large ;
   }

   /**
    * Scans every view under the root that matches types. It returns false as soon as another
    * non-null view shares view's id, and true otherwise. A null view gives false. Two views that
    * both lack an id (View.NO_ID) count as sharing one.
    */
   public static boolean isUniqueAmong( View view , List<Object> types )
   {
      boolean unique = false ;
      if ( view != null )
      {
         List matches = collectViewsOfTypes( view.getRootView() , types ) ;
         Iterator iterator = matches.iterator() ;

         View other ;
         do
         {
            if ( ! iterator.hasNext() )
            {
               return true ;
            }

            other = ( View ) iterator.next() ;
         }
         while ( view.equals( other ) || other == null || view.getId() != other.getId() ) ;

         return unique ;
      }
      else
      {
         return unique ;
      }
   }

   /**
    * Uses identity, so the view must be exactly the hit-test result from its root at that point.
    */
   private static boolean isTopAt( View view , int x , int y )
   {
      View topView = findViewAtPoint( view.getRootView() , x , y ) ;
      if ( topView == view )
      {
          return true;
      }
      return false;
   }

   /**
    * In multi-window mode the rect is the visible display frame, or the view's absolute rect when
    * the window has FLAG_LAYOUT_NO_LIMITS, mapped through toDisplayRect, which can return null. At
    * ROTATION_0 with a non-empty frame, that result is windowFrameBuffer itself, rewritten by the
    * next call that fills it. Otherwise, no-limits windows or views hiding navigation get the real
    * screen size at the origin, and the rest get rectForRotation over getSizes(false). tracker
    * must be non-null.
    */
   @TargetApi ( 11 )
   public static Rect getWindowRect ( ViewTracker tracker ) throws Exception
   {
      Rect windowRect ;
      Window window = tracker.getWindow() ;
      View view = tracker.getView() ;
      boolean noLimits = window != null && window.getAttributes() != null && ( ( window.getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS ) != 0 ? true : false ) ;
      if ( Session.getInstance().isInMultiWindowMode() )
      {
         Rect visibleRect ;
         if ( ! noLimits )
         {
            view.getWindowVisibleDisplayFrame( windowFrameBuffer ) ;
            visibleRect = windowFrameBuffer ;
         }
         else
         {
            visibleRect = getAbsoluteRect( view ) ;
         }
         windowRect = toDisplayRect( visibleRect ) ;
      }
      else
      {
         boolean hideNavigation = Build.VERSION.SDK_INT >= 16 && view != null && ( view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ) != 0 ;
         if ( noLimits || hideNavigation )
         {
            Dimension screenSize = DeviceInfo.getDimensionHelper().getRealScreenSize() ;
            windowRect = new Rect( 0 , 0 , screenSize.getWidth() , screenSize.getHeight() ) ;
         }
         else
         {
            Dimension[] dimensions = DeviceInfo.getDimensionHelper().getSizes( false ) ;
            windowRect = rectForRotation( dimensions ) ;
         }
      }

      return windowRect ;
   }
}
