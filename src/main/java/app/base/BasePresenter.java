package app.base;

/**
 * A presenter that drives one view at a time.
 *
 * @param <M> The presenter's model type.
 * @param <V> The view type.
 */
public abstract class BasePresenter<M, V> {

  private V view;

  public void attachView(V view) {
    this.view = view;
    onInit();
  }

  public void detachView() {
    view = null;
  }

  /** The attached view, or null when none is attached. */
  public V getView() {
    return view;
  }

  /** Called each time a view is attached. */
  protected abstract void onInit();
}
