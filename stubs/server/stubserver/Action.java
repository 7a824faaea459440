package stubserver;

/** One custom action ("jabber:iq:<ns>" + action name) of the stand-in server. */
interface Action {
	Result run(Call call) throws Exception;
}
