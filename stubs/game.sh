# Stand-in for the game client and its launcher: records that it was started, with its arguments.
echo "$*" >> started.log
