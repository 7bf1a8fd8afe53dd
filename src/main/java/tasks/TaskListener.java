package tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Hears every outcome of a Task: success, failure or cancellation.
 */
interface TaskListener<TResult> extends OnSuccessListener<TResult>, OnFailureListener, OnCanceledListener {
}
