# Init script of the MC56F827XX, sourced inside CCS by configDevice.
# ccs::config_template 0 REG VALUE; a value with a 0x prefix is hex.
# Register 6: number of flash units. Then a block per unit:
# 7 unit number, 8 start address (words), 9 size (bytes), 10 memory space code
# (1 program, 2 data), 13 page size (words), 14 flash module base address,
# 15 flash clock divider.
ccs::config_template 0 6 2
# Unit 0: program flash
ccs::config_template 0 7 0
ccs::config_template 0 8 0
ccs::config_template 0 9 0x10000
ccs::config_template 0 10 1
ccs::config_template 0 13 0x200
ccs::config_template 0 14 0xF0C0
ccs::config_template 0 15 0x14
# Unit 1: data flash
ccs::config_template 0 7 1
ccs::config_template 0 8 0x18000
ccs::config_template 0 9 0x4000
ccs::config_template 0 10 2
ccs::config_template 0 13 0x100
ccs::config_template 0 14 0xF0C0
ccs::config_template 0 15 0x14
