/* Stand-in for the native core libraries libgnustl_shared.so and libAgentryCore.so: the build
   compiles this empty unit into both, so that AgentryAndroidClient.startup() loads real files.
   The core's work is done by the Java stand-in in stubs/core (Robolectric shadows of the natives). */
