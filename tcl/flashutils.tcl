# fflasher's flash operations on S-record files, sourced inside CCS after configDevice.tcl:
# srecErase, srecDownload and srecVerify, with the arguments that fflasher's CcsCommand gives.
# Each unit is four words of the arguments: START SPACE PAGEWORDS SIZEWORDS (addresses in words).
# An S-record address counts bytes: word address = byte address / WORDSIZE, a word being WORDSIZE
# bytes in ENDIAN order. Erased flash reads all ones.

# The flash module's registers lie in data space 2, from its base address: the clock divider at
# offset 0, the security word at offset 1 (0 secures the device).
set ::flashRegSpace 2

# Splits the arguments after VERBOSE into the unit list, the S-record files and the log.
proc flashArgs {numUnits numSrecs rest} {
	set unitEnd [expr {4 * $numUnits}]
	return [list [lrange $rest 0 [expr {$unitEnd - 1}]] \
		[lrange $rest $unitEnd [expr {$unitEnd + $numSrecs - 1}]] [lindex $rest end]]
}

# Reads the S-record files in order into a dict: word address -> word. S1, S2 and S3 carry data;
# S0, S5, S6 and S7 to S9 none. A byte that no record gives reads erased.
proc readSrecs {files wordSize endian log verbose} {
	set bytes [dict create]
	foreach file $files {
		if {[catch {open $file r} f]} {
			flashFail 4 "Cannot read S-record file $file"
		}
		set lines [split [read $f] \n]
		close $f
		set lineNo 0
		foreach line $lines {
			incr lineNo
			set line [string trim $line]
			if {$line eq ""} continue
			if {![regexp {^S([0-9])((?:[0-9A-Fa-f]{2})+)$} $line -> type hex]} {
				flashFail 4 "Bad S-record at line $lineNo of $file"
			}
			binary scan [binary format H* $hex] cu* record
			set sum 0
			foreach b [lrange $record 0 end-1] {
				incr sum $b
			}
			if {[lindex $record 0] != [llength $record] - 1 || (~$sum & 0xFF) != [lindex $record end]} {
				flashFail 4 "Bad length or checksum at line $lineNo of $file"
			}
			switch -- $type {
				1 { set addrLen 2 }
				2 { set addrLen 3 }
				3 { set addrLen 4 }
				4 { flashFail 4 "Bad S-record type S4 at line $lineNo of $file" }
				default continue
			}
			set addr 0
			foreach b [lrange $record 1 $addrLen] {
				set addr [expr {($addr << 8) | $b}]
			}
			set data [lrange $record [expr {$addrLen + 1}] end-1]
			if {$verbose} {
				flashLog $log [format "S%s record at byte 0x%X: %d bytes" $type $addr [llength $data]]
			}
			foreach b $data {
				dict set bytes $addr $b
				incr addr
			}
		}
	}
	set words [dict create]
	foreach addr [lsort -integer [dict keys $bytes]] {
		set w [expr {$addr / $wordSize}]
		if {[dict exists $words $w]} continue
		set value 0
		for {set i 0} {$i < $wordSize} {incr i} {
			# The most significant byte first: the last byte of a LITTLE word, the first of a BIG one
			set byteAddr [expr {$w * $wordSize + ($endian eq "BIG" ? $i : $wordSize - 1 - $i)}]
			set b [expr {[dict exists $bytes $byteAddr] ? [dict get $bytes $byteAddr] : 0xFF}]
			set value [expr {($value << 8) | $b}]
		}
		dict set words $w $value
	}
	return $words
}

# Places each word in the unit that holds its address: a list of
# {SPACE ADDRESS WORD START PAGEWORDS SIZEWORDS}, in address order.
proc unitWords {words units} {
	set placed {}
	dict for {addr value} $words {
		set found 0
		foreach {start space pageWords sizeWords} $units {
			if {$addr >= $start && $addr < $start + $sizeWords} {
				lappend placed [list $space $addr $value $start $pageWords $sizeWords]
				set found 1
				break
			}
		}
		if {!$found} {
			flashFail 4 [format "S-record data at word address 0x%X lies outside every flash unit" $addr]
		}
	}
	return $placed
}

# Joins placed words into runs of consecutive addresses in one space: {SPACE START WORDS} each.
proc wordRuns {placed} {
	set runs {}
	set space ""
	set next ""
	set values {}
	foreach word $placed {
		lassign $word s a v
		if {$s ne $space || $a != $next} {
			if {[llength $values]} {
				lappend runs [list $space $start $values]
			}
			set space $s
			set start $a
			set values {}
		}
		lappend values $v
		set next [expr {$a + 1}]
	}
	if {[llength $values]} {
		lappend runs [list $space $start $values]
	}
	return $runs
}

# Writes all-ones words over COUNT words from START.
proc eraseWords {space start count wordSize} {
	ccs::write_mem $space $start [lrepeat $count [expr {(1 << (8 * $wordSize)) - 1}]]
}

# Reads back every run and compares it; the first difference is failure 5.
proc verifyRuns {runs files log verbose} {
	set count 0
	foreach run $runs {
		lassign $run space start values
		set read [ccs::read_mem $space $start [llength $values]]
		set i 0
		foreach expected $values actual $read {
			if {$expected != $actual} {
				flashFail 5 [format "Verify mismatch at %d:0x%04X: expected 0x%04X, read 0x%04X" \
					$space [expr {$start + $i}] $expected $actual]
			}
			incr i
		}
		incr count $i
		if {$verbose} {
			flashLog $log [format "Verified %d words at %d:0x%04X" [llength $values] $space $start]
		}
	}
	flashLog $log "Verified $count words against [join $files {, }]"
}

proc srecErase {core eraseOption lockOption wordSize moduleBase clockDiv numUnits numSrecs verbose args} {
	if {[flashSkip]} return
	lassign [flashArgs $numUnits $numSrecs $args] units files log
	ccs::write_mem $::flashRegSpace $moduleBase [list $clockDiv]
	if {$eraseOption eq "MASS_ERASE"} {
		foreach {start space pageWords sizeWords} $units {
			eraseWords $space $start $sizeWords $wordSize
			flashLog $log [format "Erased unit at %d:0x%04X, %d words" $space $start $sizeWords]
		}
	} else {
		# The byte order does not change which pages the records touch
		set pages [dict create]
		foreach word [unitWords [readSrecs $files $wordSize LITTLE $log $verbose] $units] {
			lassign $word space addr value start pageWords sizeWords
			set page [expr {$start + ($addr - $start) / $pageWords * $pageWords}]
			dict set pages "$space $page" [expr {min($pageWords, $start + $sizeWords - $page)}]
		}
		dict for {spaceAndPage count} $pages {
			lassign $spaceAndPage space page
			eraseWords $space $page $count $wordSize
			if {$verbose} {
				flashLog $log [format "Erased page at %d:0x%04X, %d words" $space $page $count]
			}
		}
		flashLog $log "Erased [dict size $pages] pages for [join $files {, }]"
	}
	set ::errorCode 0
}

proc srecDownload {core eraseOption lockOption wordSize endian moduleBase clockDiv numUnits numSrecs verbose args} {
	if {[flashSkip]} return
	lassign [flashArgs $numUnits $numSrecs $args] units files log
	set runs [wordRuns [unitWords [readSrecs $files $wordSize $endian $log $verbose] $units]]
	ccs::write_mem $::flashRegSpace $moduleBase [list $clockDiv]
	set count 0
	foreach run $runs {
		lassign $run space start values
		ccs::write_mem $space $start $values
		incr count [llength $values]
		if {$verbose} {
			flashLog $log [format "Programmed %d words at %d:0x%04X" [llength $values] $space $start]
		}
	}
	flashLog $log "Programmed $count words from [join $files {, }]"
	verifyRuns $runs $files $log $verbose
	if {$lockOption eq "LOCKED"} {
		ccs::write_mem $::flashRegSpace [expr {$moduleBase + 1}] {0}
		flashLog $log "Device locked: flash secured"
	}
	set ::errorCode 0
}

proc srecVerify {core lockOption wordSize endian moduleBase clockDiv numUnits numSrecs verbose args} {
	if {[flashSkip]} return
	lassign [flashArgs $numUnits $numSrecs $args] units files log
	verifyRuns [wordRuns [unitWords [readSrecs $files $wordSize $endian $log $verbose] $units]] $files $log $verbose
	set ::errorCode 0
}
