package stub.server;

/** A failed command: the answer's head carries this state (not 0) and message. */
public class ApiError extends Exception {
	public final int state;

	public ApiError(int state, String msg) {
		super(msg);
		this.state = state;
	}

	public ApiError(String msg) {
		this(1, msg);
	}
}
