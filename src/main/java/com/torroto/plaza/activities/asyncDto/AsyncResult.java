package com.torroto.plaza.activities.asyncDto;

/**
 * The outcome of a background load: either a result or the exception that prevented it.
 */
public class AsyncResult<T> {

    private T result;
    private Exception exception;

    public AsyncResult(T result) {
        this.result = result;
    }

    public AsyncResult(Exception exception) {
        this.exception = exception;
    }

    /**
     * Returns the result, or rethrows the exception the load ended with.
     */
    public T getResult() throws Exception {
        throwException();
        return result;
    }

    /**
     * Rethrows the exception the load ended with; does nothing when it succeeded.
     */
    public void throwException() throws Exception {
        if (exception != null) {
            throw exception;
        }
    }
}
