/*
 * Base class for one image load: it holds the request, its options and tags, and a weakly held
 * target. Subclasses decide what complete and error do with the result. The cancelled and loaded
 * flags record the action's state for code that runs it.
 */
package picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** Represents a request to load an image. */
abstract class Action<T> {
  /**
   * Picasso keeps its own queue to itself, so the targets of these actions land on this one.
   */
  static final ReferenceQueue<Object> REFERENCE_QUEUE = new ReferenceQueue<>();

  /**
   * Carries its action so that when the target is collected and this reference is queued on
   * REFERENCE_QUEUE, the action can be found from the reference alone.
   */
  static class TargetReference<M> extends WeakReference<M> {
    final Action action;

    public TargetReference(Action action, M referent,
      ReferenceQueue<? super M> q) {
      super(referent, q);
      this.action = action;
    }
  }

  final Request request;
  final WeakReference<T> target;
  final Picasso picasso;
  final boolean noFade;
  final int resourceId;
  final int errorResourceId;
  final int memoryPolicy;
  final Drawable errorDrawable;
  final String tag;
  final Object targetTag;

  boolean cancelled;
  boolean loaded;

  Action(Picasso picasso, T target, Request request, int resourceId,
    int errorResourceId, int memoryPolicy, Drawable errorDrawable, String tag,
    Object targetTag, boolean noFade) {
    this.picasso = picasso;
    this.request = request;
    // Held weakly so a pending load does not keep the target alive; a null target leaves this
    // field null and getTarget returns null.
    this.target =
      target == null ? null : new TargetReference<T>(this, target,
        REFERENCE_QUEUE);
    this.resourceId = resourceId;
    this.errorResourceId = errorResourceId;
    this.noFade = noFade;
    this.memoryPolicy = memoryPolicy;
    this.errorDrawable = errorDrawable;
    this.tag = tag;
    // Without a target tag the action is its own key, so each untagged action is distinct.
    this.targetTag = (targetTag != null ? targetTag : this);
  }

  void cancel() {
    cancelled = true;
  }

  String getTag() {
    return tag;
  }

  abstract void complete(Bitmap result, Picasso.LoadedFrom from);

  abstract void error();

  int getResourceId() {
    return resourceId;
  }

  int getErrorResourceId() {
    return errorResourceId;
  }

  Picasso getPicasso() {
    return picasso;
  }

  Picasso.Priority getPriority() {
    return request.priority;
  }

  Request getRequest() {
    return request;
  }

  Object getTargetTag() {
    return targetTag;
  }

  T getTarget() {
    // Null both when no target was given and when the target has been garbage collected.
    return target == null ? null : target.get();
  }

  boolean isCancelled() {
    return cancelled;
  }

  boolean isLoaded() {
    return loaded;
  }
}
