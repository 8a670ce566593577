-- Stand-in for the UCSC annotation database (MySQL) that dbData.DataQuery reads: just the tables and
-- columns it reads, in UCSC's column order (some queries use SELECT * and column numbers).
-- Load it into a database named after the genome, e.g.: mariadb hg18 < stubs/ucsc_schema.sql
CREATE TABLE IF NOT EXISTS refGene (
	bin smallint unsigned NOT NULL DEFAULT 0,
	name varchar(255) NOT NULL,
	chrom varchar(255) NOT NULL,
	strand char(1) NOT NULL,
	txStart int unsigned NOT NULL,
	txEnd int unsigned NOT NULL,
	cdsStart int unsigned NOT NULL,
	cdsEnd int unsigned NOT NULL,
	exonCount int unsigned NOT NULL,
	exonStarts text NOT NULL,
	exonEnds text NOT NULL,
	score int,
	name2 varchar(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS refLink (
	product varchar(255) NOT NULL,
	mrnaAcc varchar(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS chromInfo (
	chrom varchar(255) NOT NULL,
	size int unsigned NOT NULL
);
CREATE TABLE IF NOT EXISTS cpgIslandExt (
	bin smallint unsigned NOT NULL DEFAULT 0,
	chrom varchar(255) NOT NULL,
	chromStart int unsigned NOT NULL,
	chromEnd int unsigned NOT NULL,
	name varchar(255) NOT NULL,
	length int unsigned NOT NULL
);
CREATE TABLE IF NOT EXISTS wgRna (
	chrom varchar(255) NOT NULL,
	chromStart int unsigned NOT NULL,
	chromEnd int unsigned NOT NULL,
	name varchar(255) NOT NULL,
	strand char(1) NOT NULL,
	type varchar(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS knownGene (
	name varchar(255) NOT NULL,
	chrom varchar(255) NOT NULL,
	strand char(1) NOT NULL,
	txStart int unsigned NOT NULL,
	txEnd int unsigned NOT NULL
);
CREATE TABLE IF NOT EXISTS knownToRefSeq (
	name varchar(255) NOT NULL,
	value varchar(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS chr1_rmskRM327 (
	genoName varchar(255) NOT NULL,
	genoStart int unsigned NOT NULL,
	genoEnd int unsigned NOT NULL,
	strand char(1) NOT NULL,
	repName varchar(255) NOT NULL,
	repFamily varchar(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS affyMOE430 (
	strand char(2) NOT NULL,
	qName varchar(255) NOT NULL,
	tName varchar(255) NOT NULL,
	tStart int unsigned NOT NULL,
	tEnd int unsigned NOT NULL
);
