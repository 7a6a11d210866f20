drawChart(##titleText##, ##labels##, [
    { name: 'BMI', color: '#0D47A1', data: ##bmi## }
]);
