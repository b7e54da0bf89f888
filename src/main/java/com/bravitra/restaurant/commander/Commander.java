package com.bravitra.restaurant.commander;

import com.bravitra.restaurant.protocol.ClientCommand;
import com.bravitra.restaurant.protocol.ServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

//command handler class for TCP client
public final class Commander {
	private InputStream socketInput;
	private OutputStream socketOutput;
	private Socket socket;
	private InetAddress address;
	private InetSocketAddress raddress;
	private volatile ClientCommand currentCommand;
	private volatile CommandEventHandler currentHandler;

	private CommandHandler handler;
	Exception previous;
	int timeout;

	/**
	 * Blocks until the handler thread's first connect attempt and rethrows its failure.
	 */
	public Commander(InetSocketAddress remotSvrAddress,int operationTimeout) throws Exception
	{
		resetCommand();
		raddress = remotSvrAddress;
		socketInput = null;
		socketOutput = null;
		socket = null;
		timeout = operationTimeout;

		handler = new CommandHandler();
		new Thread(handler).start();

		//wait until handler finishes its first
		//reconnection trial to respond
		//to status call from caller.
		synchronized (handler) {
			// Woken by the notify that follows the first reconnect in run, which may come
			// before this wait starts.
			while (!handler.tried)
				handler.wait();
			if(previous != null) {
				// The failed commander's thread would otherwise keep reconnecting.
				handler.stop();
				throw previous;
			}
		}
	}

	public synchronized void Shutdown(){
		handler.stop();
		// Closed once no command is running; closing the socket closes its streams.
		synchronized (handler) {
			try {
				if(socket != null)
					socket.close();
			}catch(IOException e){}
		}
	}

	protected void resetCommand() {
		currentCommand = null;
		currentHandler = null;
	}

	//reestablish the connection to the remote address
	public void reconnect(int timeOutTime) throws IOException {
		// Reconnecting is refused while a command is pending.
		if(currentCommand != null)
			throw new IOException("commander is busy.");

		// Close errors are ignored because the socket is replaced below.
		try{
			if(socketInput != null) {
				socketInput.close();
				socketInput = null;
			}
		}catch(IOException e){}
		try{
			if(socketOutput != null) {
				socketOutput.close();
				socketOutput = null;
			}
		}catch(IOException e){}
		try{
			if(socket != null)
				socket.close();
		}catch(IOException e){}

		socket= new Socket();
		socket.connect(raddress,timeOutTime);
		// The same timeout bounds the connect and each blocking read. Reads then throw
		// SocketTimeoutException, which run retries up to five times.
		socket.setSoTimeout(timeOutTime);
		socketInput = socket.getInputStream();
		socketOutput = socket.getOutputStream();
	}

	//returns whether this command is busy or not
	public boolean isBusy() {
		return currentCommand != null;
	}

	public boolean isConnected(){
		return socket != null && socket.isConnected() && !socket.isInputShutdown() && !socket.isOutputShutdown();
	}

	//hands the command to the handler thread, waiting while another one runs;
	//fails if the socket is down.
	//caller should call isBusy() to know when execution is done
	public synchronized boolean startCommand(ClientCommand command,CommandEventHandler handler) {
		if(!socket.isConnected() || socket.isInputShutdown() || socket.isOutputShutdown()) {
			previous = new Exception("Socket is down, you should call reconnect.");
			return false;
		}

		// Waits on the handler's monitor until the running command is cleared. run notifies after
		// each command.
		synchronized (this.handler) {
			while (currentCommand != null) {
				try {
					this.handler.wait();
				} catch (InterruptedException e) { }
			}
		}
		// The handler is set first because the IO thread starts work as soon as currentCommand is
		// non-null.
		currentHandler = handler;
		currentCommand = command;
		return true;
	}

	//handles the IO side of the commander
	class CommandHandler implements Runnable{
		volatile boolean running;
		boolean tried;

		CommandHandler(){
			running = true;
		}

		public void run() {
			while(running){
				boolean waitForJob = true;
				synchronized (this) {
					// the first reconnection
					// this is used in the commander
					// constructor
					if(!isConnected()) {
						try {
							reconnect(timeout);
							previous = null;
						} catch (IOException e) {
							previous = e;
						} finally {
							tried = true;
							notify();
						}
					}
					if (isBusy()) {
						try {
							if(!isConnected())
								reconnect(timeout);

							socketOutput.write(currentCommand.header);
							if (currentCommand.payload != null)
								socketOutput.write(currentCommand.payload);

							int hread = 0, retries;
							// this header length should equal server
							// returned header.
							byte[] header = new byte[ServerResponse.HEADER_LENGTH];
							// Five read attempts, with each timeout counting as one. With a 3000
							// ms timeout, a missing header fails after about 15 s.
							retries = 5;
							while (hread != header.length && retries != 0) {
								try {
									int r = socketInput.read(header, hread,
											header.length - hread);
									if (r == -1)
										throw new IOException("end of stream hit");
									hread += r;
								}
								catch (SocketTimeoutException ste)
								{
									//keep trying
								}
								retries--;
							}
							if(hread != header.length) {
								throw new Exception("read timeout");
							}

							int length = ServerResponse.parseLength(header);
							byte[] payload = null;
							// A negative length is rejected. Zero means a header-only response
							// with a null payload.
							if (length < 0)
								throw new Exception("Server returned invalid header");
							if (length > 0) {
								// grow the buffer with the bytes actually received
								// instead of allocating the announced length up front
								byte[] chunk = new byte[8192];
								ByteArrayOutputStream received = new ByteArrayOutputStream(
										Math.min(length, chunk.length));
								int pread = 0;

								// Five timeouts in all end the payload read too.
								retries = 5;
								while (pread != length && retries != 0) {
									try {
										int r = socketInput.read(chunk, 0,
												Math.min(chunk.length, length - pread));
										if (r == -1)
											throw new IOException("end of stream hit");
										received.write(chunk, 0, r);
										pread += r;
									}
									catch (SocketTimeoutException ste)
									{
										//keep trying
										retries--;
									}
								}
								if(pread != length)
									throw new Exception("read timeout");
								payload = received.toByteArray();
							}
							ServerResponse resp = new ServerResponse(header,
									payload, false);
							currentHandler.CommandComplete(resp);
						} catch (Exception e) {
							// A failure is reported to the handler, then the connection is rebuilt
							// for the next command. If that reconnect fails, the next loop retries
							// it because isConnected is false.
							currentHandler.ExceptionOccured(e);
							//to reconnect next time
							try {
								// Cleared first because reconnect refuses while a command is set.
								resetCommand();
								reconnect(timeout);
							} catch (IOException ee) {
							}
						} finally {
							// The command is always cleared and waiters notified, so a blocked
							// startCommand can proceed.
							resetCommand();
							waitForJob = false;
							notify();
						}
					}
				}

				//wait for job to come
				if(waitForJob) {
					try {
						// Polls for a new command every 100 ms while idle.
						Thread.sleep(100);
					} catch (InterruptedException e1) {}
				}
			}
		}

		/**
		 * run exits after finishing its current iteration.
		 */
		public void stop() {
			running = false;
		}
	}
}
