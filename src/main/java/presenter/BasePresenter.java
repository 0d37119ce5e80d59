package presenter;

/**
 * A presenter that pushes data to the view attached to it; with no view attached, nothing is shown.
 */
public abstract class BasePresenter {
    private Object view;

    public void attachView(Object view) {
        this.view = view;
        // onAttach runs after the view is set, so a subclass can push data to it straight away.
        onAttach();
    }

    public void detachView() {
        view = null;
    }

    /**
     * Null while no view is attached; callers check before use.
     */
    public Object getView() {
        return view;
    }

    public void onAttach() {
    }
}
