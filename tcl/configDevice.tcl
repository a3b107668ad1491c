# fflasher's connection to the target, sourced inside CCS before every operation.
# configDevice connects through the run controller and loads the model's init script.
# Progress goes to the log; only a failure reaches standard output, as one line.

# The first failure of this CCS session, 0 while there is none. Once it is set, the flash
# commands do nothing and keep it in ::errorCode, so that `exit $errorCode` ends CCS with it.
set ::flashError 0

# Appends one line to the log.
proc flashLog {log text} {
	set f [open $log a]
	puts $f $text
	close $f
}

# Ends the calling command with failure N and the line "Error N: text".
proc flashFail {code text} {
	set ::flashError $code
	error "Error $code: $text" {} $code
}

# True once the session has failed; ::errorCode then holds the failure again.
proc flashSkip {} {
	if {$::flashError} {
		set ::errorCode $::flashError
		return 1
	}
	return 0
}

proc configDevice {model controller eraseOption lockOrdinal remoteIp jtagKhz timeout initFile log} {
	if {[flashSkip]} return
	file mkdir [file dirname $log]
	set via $controller
	if {$controller eq "ETAP"} {
		append via " at $remoteIp"
	}
	# A connection that CCS refuses is failure 9, as fflasher counts CCS's own messages.
	if {[catch {
		ccs::config_cc $controller $remoteIp $timeout
		ccs::config_jtag_clock $jtagKhz
		uplevel #0 [list source $initFile]
	} message]} {
		set ::flashError 9
		error $message {} 9
	}
	flashLog $log "Connected to $model through $via, JTAG clock $jtagKhz kHz, timeout $timeout s"
	set ::errorCode 0
}
